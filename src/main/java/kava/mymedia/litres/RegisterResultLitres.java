/*
 * Requests an address and maps the attributes of the reply's root element onto UserInfo, covering
 * the session id, account, profile and contact fields. Each getter replaces an absent attribute
 * with an empty string, so callers can test for "" rather than null. The registration screen
 * treats a non-empty sid as a created account. The stream is closed after parsing, whether or not
 * reading succeeds.
 */
package kava.mymedia.litres;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RegisterResultLitres {

    /**
     * Requests the given address and parses the user information response.
     */
    public UserInfo fetch(URL address) throws Exception {

        // Create the serializer
        Serializer serializer = new Persister();

        // A plain Persister is enough here because no field uses a converter.
        URLConnection con = address.openConnection();
        // The 15-second limit covers only opening the connection, not reading the reply.
        con.setConnectTimeout(15000);
        InputStream in = con.getInputStream();
        // The body is unzipped only when the server declares gzip content encoding; otherwise the
        // raw stream is parsed.
        if ("gzip".equals(con.getContentEncoding()))
        {
            in = new GZIPInputStream(in);
        }
        try {
            // The false flag parses in non-strict mode, so unknown attributes and child elements
            // in the reply are skipped rather than failing the parse.
            return serializer.read(UserInfo.class, new InputStreamReader(in), false);
        } finally {
            // Closing the outermost stream also closes the wrapped connection stream when gzip was
            // applied.
            in.close();
        }

    }

    public static class UserInfo {

        /**
         * The account attribute is stored as balance and read back through getBalance.
         */
        @Attribute(name = "account", required=false)
        private String balance;

        @Attribute(name = "city", required=false)
        private String city;

        @Attribute(name = "coment", required=false)
        private String coment;

        @Attribute(name = "error", required=false)
        private String error;

        @Attribute(name = "first-name", required=false)
        private String firstName;

        @Attribute(name = "last-name", required=false)
        private String lastName;

        @Attribute(name = "login", required=false)
        private String login;

        @Attribute(name = "mail", required=false)
        private String mail;

        @Attribute(name = "middle-name", required=false)
        private String middleName;

        @Attribute(name = "phone", required=false)
        private String phone;

        /**
         * The birthday comes from birth_day, which uses an underscore unlike the hyphenated
         * attribute names.
         */
        @Attribute(name = "birth_day", required=false)
        private String birthday;

        @Attribute(name = "sid", required=false)
        private String sid;

        @Attribute(name = "user-id", required=false)
        private String userId;

        /**
         * Kept as the raw attribute text; no conversion to a boolean is made.
         */
        @Attribute(name = "can-rebill", required=false)
        private String rebill;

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

        public String getLogin() {
            if (login == null) {
                return "";
            } else {
                return login;
            }
        }

        public String getUserId() {
            if (userId == null) {
                return "";
            } else {
                return userId;
            }
        }

        public String getRebill() {
            if (rebill == null) {
                return "";
            } else {
                return rebill;
            }
        }
        public String getFirstName() {
            if (firstName == null) {
                return "";
            } else {
                return firstName;
            }
        }

        public String getLastName() {
            if (lastName == null) {
                return "";
            } else {
                return lastName;
            }
        }

        public String getMiddleName() {
            if (middleName == null) {
                return "";
            } else {
                return middleName;
            }
        }

        /**
         * Joins the first name, one space, and then the middle and last names with nothing between
         * them. For example, first "Ann", no middle name and last "Lee" give "Ann Lee".
         */
        public String getName() {
            return getFirstName()+" "+getMiddleName()+getLastName();
        }

        public String getMail() {
            if (mail == null) {
                return "";
            } else {
                return mail;
            }
        }

        public String getPhone() {
            if (phone == null) {
                return "";
            } else {
                return phone;
            }
        }

        public String getCity() {
            if (city == null) {
                return "";
            } else {
                return city;
            }
        }

        public String getBirthday() {
            if (birthday == null) {
                return "";
            } else {
                return birthday;
            }
        }

        public String getBalance() {
            if (balance == null) {
                return "";
            } else {
                return balance;
            }
        }

        /**
         * Empty when the reply carries no sid, which the registration screen reads as a failed
         * sign-up.
         */
        public String getSid() {
            if (sid == null) {
                return "";
            } else {
                return sid;
            }
        }

        @Override
        public String toString() {
            // Reports every field through its getter, so absent values print as empty quotes.
            return "Info{" +
                    "name='" + getFirstName() +
                    " " + getMiddleName() + getLastName() + '\'' +
                    ", mail='" + getMail() + '\'' +
                    ", phone='" + getPhone() + '\'' +
                    ", city='" + getCity() + '\'' +
                    ", birthday='" + getBirthday() + '\'' +
                    ", sid='" + getSid() + '\'' +
                    ", login='" + getLogin() + '\'' +
                    ", balance='" + getBalance() + '\'' +
                    ", userid='" + getUserId() + '\'' +
                    ", rebill='" + getRebill() + '\'' +
                    '}';
        }
    }
}
