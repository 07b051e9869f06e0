/*
 * Downloads one page of a book catalogue as XML and maps it with Simple XML. CatalitFb2Books holds
 * the pages and records attributes and an inline list of Book entries. Book reads its flat data
 * (price, cover, links, flags) from attributes and its descriptive text from nested
 * TextDescription, Hidden, TitleInfo and DocumentInfo objects, while series data comes from a
 * separate Sequences element. Getters turn missing values into "", or "0" for the review count and
 * rating, and getEndPrice and getAuthorName combine several fields into one display value.
 */
package kava.mymedia.litres;

import androidx.annotation.NonNull;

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

public class BookResultLitres {

    /**
     * Same fetch path as AuthResultLitres.fetch: a 15000 ms connect timeout, gzip chosen by
     * Content-Encoding, a non-strict parse, and the stream closed in finally.
     */
    public CatalitFb2Books fetch(URL url) throws Exception {
        Serializer serializer = new Persister();
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(15000);
        InputStream stream = connection.getInputStream();
        if ("gzip".equals(connection.getContentEncoding())) {
            stream = new GZIPInputStream(stream);
        }
        try {
            return serializer.read(CatalitFb2Books.class, new InputStreamReader(stream), false);
        } finally {
            stream.close();
        }
    }
    @Root(name = "catalit-fb2-books")
    public static class CatalitFb2Books {
        @Attribute
        private String pages;
        public String getPages() {
            return pages;
        }
        @Attribute
        private String records;
        public String getRecords() {
            return records;
        }
        /**
         * With inline = true, the fb2-book children sit directly under the root with no wrapper
         * element; with required = false, a page with no books leaves list null, so getBooks can
         * return null.
         */
        @ElementList(inline = true, name = "fb2-book", required = false)
        private List<Book> list;
        /**
         * Returns a raw List, so its elements come back as Object and need a cast to Book.
         */
        public List getBooks() {
            return list;
        }

    }
    @Root(name = "fb2-book")
    public static class Book {
        @Attribute(name = "payed", required = false)
        private String payed;
        public String getPayed() {
            if (payed==null){
                return "";
            }else {
                return payed;
            }
        }
        /**
         * in_gifts decides whether getEndPrice reports the book as free.
         */
        @Attribute(name = "in_gifts", required = false)
        private String gift;
        public String getGift() {
            if (gift==null){
                return "";
            }else {
                return gift;
            }
        }
        /**
         * The has_trial attribute is read into the field named fragment.
         */
        @Attribute(name = "has_trial", required = false)
        private String fragment;
        public String getFragment() {
            if (fragment==null){
                return "";
            }else {
                return fragment;
            }
        }
        @Attribute(name = "type", required = false)
        private String type;
        public String getType() {
            if (type==null){
                return "";
            }else {
                return type;
            }
        }
        @Attribute(name = "cover", required = false)
        private String cover;
        public String getCover() {
            if (cover==null){
                return "";
            }else {
                return cover;
            }
        }
        @Attribute(name = "base_price", required = false)
        private String basePrice;
        public String getBasePrice() {
            if (basePrice==null){
                return "";
            }else {
                return basePrice;
            }
        }
        @Attribute(name = "price", required = false)
        private String price;
        public String getPrice() {
            if (price==null){
                return "";
            }else {
                return price;
            }
        }
        public String getEndPrice() {
           // Checks are made in order: in_gifts equal to "1" gives "Free"; otherwise price is
           // used, falling back to base_price when price is missing or empty. E.g. no price and
           // base_price "199" give "199"; if both are missing the result is "".
           if (getGift().equals("1")){
               return "Free";
           }else {
               if (getPrice().equals("")){
                   return getBasePrice();
               }else {
                   return getPrice();
               }
           }
        }
        /**
         * No name is given, so Simple uses the field name coverPreview as the attribute name.
         */
        @Attribute (required = false)
        private String coverPreview;
        public String getCoverPreview() {
            if (coverPreview==null){
                return "";
            }else {
                return coverPreview;
            }
        }
        @Attribute(name = "url", required = false)
        private String url;
        public String getUrl() {
            if (url==null){
                return "";
            }else {
                return url;
            }
        }
        @Attribute(name = "hub_id", required = false)
        private String hubId;
        public String getHubId() {
            if (hubId==null){
                return "";
            }else {
                return hubId;
            }
        }
        /**
         * The text getters below dereference textDescription.hidden.titleInfo without checks. An
         * absent text_description, hidden, title-info or document-info element keeps the empty
         * default, so they return "" then.
         */
        @Element(name = "text_description", required = false)
        private TextDescription textDescription = new TextDescription();
        /**
         * Reads the book-title element of title-info.
         */
        public String getBookTitle() {
            if (textDescription.hidden.titleInfo.bookTitle==null){
                return "";
            }else {
                return textDescription.hidden.titleInfo.bookTitle;
            }
        }
        public String getAnnotation() {
            // The annotation paragraphs are concatenated with no separator, e.g. "A." and "B."
            // give "A.B.".
            if (textDescription.hidden.titleInfo.p==null){
                return "";
            }else {
                return Joiner.on("").join(textDescription.hidden.titleInfo.p);
            }
        }
        public String getTwoAnnotation() {
            // pp holds the single p element inside annotation/cite, separate from the paragraph
            // list joined by getAnnotation.
            if (textDescription.hidden.titleInfo.pp==null){
                return "";
            }else {
                return textDescription.hidden.titleInfo.pp;
            }
        }

        public String getAuthorName() {
            String author1 = "";
            String author2 = "";
            String author3 = "";
            // An author slot counts only when both its first and last name are present. Slots two
            // and three start with ", ", so if only the second author is complete the result
            // begins with ", ".
            if (textDescription.hidden.titleInfo.firstNameOne!=null&&textDescription.hidden.titleInfo.lastNameOne!=null) {
                author1=textDescription.hidden.titleInfo.firstNameOne + " " +textDescription.hidden.titleInfo.lastNameOne;
            }
            if (textDescription.hidden.titleInfo.firstNameTwo!=null&&textDescription.hidden.titleInfo.lastNameTwo!=null) {
                author2=", " + textDescription.hidden.titleInfo.firstNameTwo + " " + textDescription.hidden.titleInfo.lastNameTwo;
            }
            if (textDescription.hidden.titleInfo.firstNameThree!=null&&textDescription.hidden.titleInfo.lastNameThree!=null) {
                author3 = ", " + textDescription.hidden.titleInfo.firstNameThree + " " + textDescription.hidden.titleInfo.lastNameThree;
            }
            return author1+author2+author3 ;
        }
        public String getDate() {
            if (textDescription.hidden.titleInfo.date==null){
                return "";
            }else {
                return textDescription.hidden.titleInfo.date;
            }
        }
        public String getSrcUrl() {
            if (textDescription.hidden.documentInfo.srcUrl == null){
                return "";
            }else {
                // Several src-url entries are joined with single spaces, e.g. "u1 u2".
                return Joiner.on(" ").join(textDescription.hidden.documentInfo.srcUrl);
            }
        }
        public String getTitle() {
            if (textDescription.hidden.titleInfo == null){
                return "";
            }else {
                return getBookTitle();
            }
        }

        @Attribute(name = "recenses", required = false)
        private String recenses;
        public String getRecenses() {
            if (recenses==null){
                // The review count and rating below default to "0" instead of "", unlike the text
                // getters.
                return "0";
            }else {
                return recenses;
            }
        }
        @Attribute(name = "rating", required = false)
        private String rating;
        public String getRating() {
            if (rating==null){
                return "0";
            }else {
                return rating;
            }
        }
        @Element(name = "sequences", required = false)
        private Sequences sequences;
        /**
         * Two levels of defaults: with no sequences element, or with a sequence that has no name
         * attribute, the result is "".
         */
        public String getSeriesName() {
            if (sequences==null){
                return "";
            }else {
                if (sequences.getName()==null){
                    return "";
                }else {
                    return sequences.getName();
                }

            }
        }
        public String getSeriesId() {
            if (sequences==null){
                return "";
            }else {
                if (sequences.getId()==null){
                    return "";
                }else {
                    return sequences.getId();
                }

            }
        }
        public String getSeriesNumber() {
            if (sequences==null){
                return "";
            }else {
                if (sequences.getNumber()==null){
                    return "";
                }else {
                    return sequences.getNumber();
                }

            }
        }



        @NonNull
        @Override
        public String toString() {
            // Builds debug text from the getters, so missing fields appear as "" or "0" instead of
            // null.
            return "Book{" +
                    "title='" + getBookTitle() + '\'' +
                    ", coverUrl='" + getCover() + '\'' +
                    ", annotation='" + getAnnotation() + '\'' +
                    ", twoannotation='" + getTwoAnnotation() + '\'' +
                    ", author='" + getAuthorName() + '\'' +
                    ", date='" + getDate() + '\'' +
                    ", hubid='" + getHubId() + '\'' +
                    ", bookUrl='" + getSrcUrl() + '\'' +
                    ", dataUrl='" + getUrl() + '\'' +
                    ", price='" + getEndPrice() + '\'' +
                    ", fragment='" + getFragment() + '\'' +
                    ", type='" + getType() + '\'' +
                    ", payed='" + getPayed() + '\'' +
                    ", gift='" + getGift() + '\'' +
                    ", recenses='" + getRecenses() + '\'' +
                    ", seriesname='" + getSeriesName() + '\'' +
                    ", seriesid='" + getSeriesId() + '\'' +
                    ", seriesnumber='" + getSeriesNumber() + '\'' +

                    '}';
        }
    }

    public static class TextDescription {
        @Element(name = "hidden", required = false)
        private Hidden hidden = new Hidden();
        /**
         * Returns the nested Hidden object, which starts as a new instance and is replaced only if
         * the XML contains a hidden element.
         */
        public Hidden getHidden() {
            return hidden;
        }


    }
    public static class Hidden {
        /**
         * title-info holds the annotation, title, authors and date; document-info holds the source
         * links.
         */
        @Element(name = "title-info", required = false)
        private TitleInfo titleInfo = new TitleInfo();
        public TitleInfo getTitleInfo() {
            return titleInfo;
        }
        @Element(name = "document-info", required = false)
        private DocumentInfo documentInfo = new DocumentInfo();
        public DocumentInfo getDocumentInfo() {
            return documentInfo;
        }


    }
    @Root
    public static class DocumentInfo {
        @ElementList(inline = true, entry = "src-url", required = false)
        private List<String> srcUrl;

        public List<String> getSrcUrl() {
            return srcUrl;
        }
    }
    @Root
    public static class TitleInfo {

        @ElementList(inline = true, entry = "p", required = false)
        @Path(value = "annotation")
        private List<String> p;
        public List<String> getP() {
            return p;
        }
        /**
         * Uses the same element name p as the list above but the deeper path annotation/cite, so
         * only a p inside a cite element fills it.
         */
        @Element(name = "p", required = false)
        @Path(value = "annotation/cite")
        private String pp;
        public String getPp() {
            return pp;
        }



        @Element(name = "book-title", required = false)
        private String bookTitle;
        public String getBookTitle() {
            return bookTitle;
        }
        /**
         * The indexed paths author[1] to author[3] pick out the first three author elements in
         * document order; any author after the third is not mapped.
         */
        @Element(name = "first-name",required = false)
        @Path("author[1]")
        private String firstNameOne;
        @Element(name = "first-name", required = false)
        @Path("author[2]")
        private String firstNameTwo;
        @Element(name = "first-name", required = false)
        @Path("author[3]")
        private String firstNameThree;
        @Element(name = "last-name", required = false)
        @Path("author[1]")
        private String lastNameOne;
        @Element(name = "last-name", required = false)
        @Path("author[2]")
        private String lastNameTwo;
        @Element(name = "last-name", required = false)
        @Path("author[3]")
        private String lastNameThree;

        /**
         * date is kept as raw element text, with no parsing.
         */
        @Element(name = "date", required = false)
        private String date;
        public String getDate() {
            return date;
        }





        @Attribute(name = "name", required = false)
        @Path(value = "sequence")
        private String series;

    }

    /**
     * Maps the name, id and number attributes of the sequence element found inside sequences; each
     * getter turns a missing attribute into "".
     */
    public static class Sequences  {
        @Attribute(name = "name",required = false)
        @Path(value = "sequence")
        private String name;
        public String getName() {
            if (name==null){
                return "";
            }else {

                return name;
            }
        }
        @Attribute(name = "id",required = false)
        @Path(value = "sequence")
        private String id;
        public String getId() {
            if (id==null){
                return "";
            }else {
                return id;
            }
        }
        @Attribute(name = "number",required = false)
        @Path(value = "sequence")
        private String number;
        public String getNumber() {
            if (number==null){
                return "";
            }else {
                return number;
            }
        }

    }
}
