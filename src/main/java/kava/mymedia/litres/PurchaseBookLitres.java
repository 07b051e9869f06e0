/*
 * Requests a purchase address and maps the XML reply onto Purchase. It reads the account, coment
 * and error attributes and an optional authorization-failed element. Getters turn absent
 * attributes into empty strings, so callers can compare with equals without null checks.
 * getAuthFailed reduces the element to "1" or "0".
 */
package kava.mymedia.litres;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

public class PurchaseBookLitres {

    /**
     * Requests the given address and parses the purchase response.
     */
    public Purchase fetch(URL address) throws Exception {

        // Create a strategy
        Strategy strategy = new AnnotationStrategy();

        // Create the serializer
        Serializer serializer = new Persister(strategy);

        // The AnnotationStrategy given to the Persister above is what makes Simple honour the
        // @Convert on authFailed.
        URLConnection con = address.openConnection();
        // Only the connect phase is limited to 15 seconds; reading the body has no timeout set
        // here.
        con.setConnectTimeout(15000);
        InputStream in = con.getInputStream();
        // The body is unzipped only when the server declares gzip content encoding.
        if ("gzip".equals(con.getContentEncoding()))
        {
            in = new GZIPInputStream(in);
        }
        // Passing false reads in non-strict mode, so elements and attributes that Purchase does
        // not map are ignored instead of failing the parse.
        return serializer.read(Purchase.class, new InputStreamReader(in), false);

    }

    public static class Purchase {

        @Attribute(name = "account", required=false)
        private String account;

        @Attribute(name = "coment", required=false)
        private String coment;

        @Attribute(name = "error", required=false)
        private String error;

        @Element(name = "catalit-authorization-failed", required=false)
        @Convert(SimpleXMLStringConverter.class)
        private String authFailed;

        public String getError() {
            if (error == null) {
                return "";
            } else {
                return error;
            }
        }

        public String getComent() {
            if (coment == null) {
                return "";
            } else {
                return coment;
            }
        }

        public String getAccount() {
            if (account == null) {
                return "";
            } else {
                return account;
            }
        }

        public String getAuthFailed() {
            // Only the exact text "empty" from the converter counts as failed authorization. A
            // missing element (null) or any other text yields "0".
            if ("empty".equals(authFailed))
            {
                return "1";
            } else
            {
                return "0";
            }


        }

        @Override
        public String toString() {
            return "Info{" +
                    "balance='" + getAccount() + '\'' +
                    ", coment='" + getComent() + '\'' +
                    ", error='" + getError() + '\'' +
                    '}';
        }
    }

}
