/*
 * Requests an address and parses a reviews reply whose catalit-recenses root holds a book-recenses
 * element of recense entries. Each Recense reads its attributes as strings. Its text comes from
 * text_recense, then hidden, then a list of p strings. Getters return "" for missing attributes,
 * and getRecense joins the paragraphs into one string.
 */
package kava.mymedia.litres;

import com.google.common.base.Joiner;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ReviewsResultLitres {
    /**
     * Requests the given address and parses the list of reviews.
     */
    public CatalitRecenses fetch(URL address) throws Exception {

        // Create the serializer
        Serializer serializer = new Persister();

        // The connection gets a 15-second connect timeout only; reading the reply is not limited
        // here.
        URLConnection con = address.openConnection();
        con.setConnectTimeout(15000);
        InputStream in = con.getInputStream();
        // Decompresses only when the server marks the body as gzip.
        if ("gzip".equals(con.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        // Non-strict reading, chosen by false, lets the reply carry elements and attributes that
        // these classes do not map.
        return serializer.read(CatalitRecenses.class, new InputStreamReader(in), false);
    }

    @Root(name = "catalit-recenses")
    public static class CatalitRecenses {

        @Path("book-recenses")
        @ElementList(required=false, entry="recense", inline=true)
        private List<Recense> list;

        /**
         * Declared with a raw List, so callers cast the elements to Recense themselves.
         */
        public List getRecenses() {
            return list;
        }
    }

    @Root (name = "recense")
    public static class Recense {

        @Attribute(name = "added", required=false)
        private String added;

        @Attribute(name = "answer_to", required=false)
        private String answerTo;

        @Attribute(name = "caption", required=false)
        private String caption;

        @Attribute(name = "login", required=false)
        private String login;

        // The review text sits two levels down, in text_recense and then hidden, rather than in an
        // attribute.
        @Element(name="text_recense", required=false)
        private TextRecense textRecense;

        @Attribute(name = "type", required=false)
        private String type;

        @Attribute(name = "user", required=false)
        private String user;

        @Attribute(name = "votes_bad", required=false)
        private String votesBad;

        @Attribute(name = "votes_good", required=false)
        private String votesGood;

        public TextRecense getTextRecense() {
            return textRecense;
        }

        public String getRecense() {
            // A missing level anywhere from text_recense down to the p list yields "", so callers
            // never see null.
            if (textRecense == null || textRecense.hidden == null || textRecense.hidden.p == null)
            {
                return "";
            } else {
                // Paragraphs are joined with no separator; for example, ["Good book.",
                // "Recommend."] becomes "Good book.Recommend.".
                return Joiner.on("").join(textRecense.hidden.p);
            }
        }

        public String getAdded() {
            if (added == null) {
                return "";
            } else {
                return added;
            }
        }

        public String getLogin() {
            if (login == null) {
                return "";
            } else {
                return login;
            }
        }

        public String getType() {
            if (type == null) {
                return "";
            } else {
                return type;
            }
        }

        public String getUser() {
            if (user == null) {
                return "";
            } else {
                return user;
            }
        }

        public String getAnswerTo() {
            if (answerTo == null) {
                return "";
            } else {
                return answerTo;
            }
        }

        public String getCaption() {
            if (caption == null) {
                return "";
            } else {
                return caption;
            }
        }

        public String getVotesGood() {
            if (votesGood == null) {
                return "";
            } else {
                return votesGood;
            }
        }

        public String getVotesBad() {
            if (votesBad == null) {
                return "";
            } else {
                return votesBad;
            }
        }

        @Override
        public String toString() {
            // Every field goes through its getter, so null values appear as empty text.
            return "Recense{" +
                    "p='" + getRecense() +
                    "'votesbad='" + getVotesBad() +
                    "'votesgood='" + getVotesGood() +
                    "'caption='" + getCaption() +
                    "'added='" + getAdded() +
                    "'answerto='" + getAnswerTo() +
                    "'login='" + getLogin() +
                    "'type='" + getType() +
                    "'user='" + getUser() +
                    "'}";
        }
    }

    @Root(name = "text_recense")
    public static class TextRecense {

        @Element(name="hidden", required=false)
        private Hidden hidden;

        public Hidden getHidden() {
            return hidden;
        }

    }

    @Root(name = "hidden")
    public static class Hidden {

        /**
         * Each p child under hidden becomes one string in this list, in document order.
         */
        @ElementList(entry = "p", required = false, inline = true)
        private List<String> p;

        public List<String> getP()
        {
            return p;
        }
    }
}
