/*
 * Reads a FictionBook XML file from a file path into nested model classes with Simple XML's
 * Persister, then turns the parsed title, annotation and author into plain strings. fetch hands
 * back the root FictionBook, whose Description reaches into its TitleInfo and Author for the
 * values. The Description getters replace a missing title or annotation with an empty string, so
 * callers can print them without null checks.
 */
package kava.mymedia;

import com.google.api.client.repackaged.com.google.common.base.Joiner;

import java.io.File;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Класс для парсинга  XML
 */
public class ImportBook {

    /**
     * Reads the file with strict mode off (the false argument), so XML elements that no field maps
     * are skipped instead of failing the read; a missing file or malformed XML throws out to the
     * caller.
     */
    public FictionBook fetch(String path) throws Exception {
        File file = new File(path);
        Persister serializer = new Persister();
        return serializer.read(FictionBook.class, file, false);
    }

    @Root(name = "FictionBook")
    public static class FictionBook {
        @Element(name = "description")
        private Description description;

        public Description getDescription() {
            return description;
        }

        /**
         * Gathers the text of every inline <binary> element into one list; since it is optional, a
         * book with no binary elements leaves the field as Simple XML set it, so getCover callers
         * should handle null.
         */
        @ElementList(entry = "binary", inline =true, required = false)
        private List<String> cover;

        public List getCover() {
            return cover;
        }
    }

    @Root(name = "description")
    public static class Description {
        /**
         * The initializer gives the field an object before any read, so the getters below start
         * from a non-null TitleInfo.
         */
        @Element(name = "title-info", required = false)
        private TitleInfo titleInfo = new TitleInfo();

        /**
         * Joins the annotation paragraphs with no separator, e.g. ["First.", "Second."] gives
         * "First.Second."; with no paragraphs it returns an empty string.
         */
        public String getAnnotation() {
            if (titleInfo.p!=null) {
                return Joiner.on("").join(titleInfo.p);
            }else return "";
        }

        public String getAuthorName() {
            String authorName = "";
            // Missing name parts become empty strings but both spaces stay, so a book with only a
            // last name "Ivanov" yields "  Ivanov" with two leading spaces, and a book with no
            // name parts yields a string of two spaces.
            authorName += (titleInfo.author.firstName != null ? titleInfo.author.firstName : "") + " " +
                    (titleInfo.author.middleName != null ? titleInfo.author.middleName : "") + " " +
                    (titleInfo.author.lastName != null ? titleInfo.author.lastName : "");
            return authorName;
        }

        public String getBookTitle() {
            if (titleInfo.bookTitle!=null) {
                return titleInfo.bookTitle;
            }else return "";
        }

        @Override
        public String toString() {
            return "Description{" +
                    "title='" + getBookTitle() + '\'' +
                    ", annotation='" + getAnnotation() + '\'' +
                    ", author='" + getAuthorName() + '\'' +
                    '}';
        }

        public static class TitleInfo {
            @ElementList(entry = "p", inline = true, required = false)
            @Path("annotation")
            private List<String> p;

            @Element(name = "book-title", required = false)
            private String bookTitle;


            @Element(name = "author", required = false)
            private Author author = new Author();

            public List<String> getP() {
                return p;
            }
            public String getBookTitle() {
                return bookTitle;
            }
        }

        public static class Author {
            @Element(name = "first-name", required = false)
            private String firstName;

            @Element(name = "middle-name", required = false)
            private String middleName;

            @Element(name = "last-name", required = false)
            private String lastName;

            public String getFirstName() {
                return firstName;
            }

            public String getMiddleName() {
                return middleName;
            }

            public String getLastName() {
                return lastName;
            }
        }
    }
}
