/*
 * Downloads an XML document that describes a user account and maps it to UserInfo with the Simple
 * XML Persister. fetch opens the URL with a 15-second connect timeout, unwraps gzip when the
 * response header asks for it, parses in non-strict mode and closes the stream even when parsing
 * throws. UserInfo maps optional attributes of the root element; each getter turns a missing
 * attribute into "", and getName joins the name parts.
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

public class AuthResultLitres {


    public UserInfo fetch(URL url) throws Exception {
        Serializer serializer = new Persister();
        URLConnection connection = url.openConnection();
        // The 15000 ms limit applies only to opening the connection.
        connection.setConnectTimeout(15000);
        InputStream stream = connection.getInputStream();
        // The Content-Encoding header is compared exactly, so only the literal value "gzip"
        // triggers decompression.
        if ("gzip".equals(connection.getContentEncoding())) {
            stream = new GZIPInputStream(stream);
        }
        try {
            // With strict mode off, elements and attributes that have no matching field are
            // skipped instead of failing the read. InputStreamReader decodes the bytes with the
            // platform's default charset.
            return serializer.read(UserInfo.class, new InputStreamReader(stream), false);
        } finally {
            // Closing the outermost stream also closes the wrapped connection stream; if
            // getInputStream throws, it does so before the try, so nothing is open to close.
            stream.close();
        }
    }


    /**
     * Static, so Persister can build it without an outer instance. Every attribute has required =
     * false, so a missing one leaves the field null, and its getter turns that into "".
     */
    public static class UserInfo {
        @Attribute(name = "login", required = false)
        private String login;
        public String getLogin() {
            if (login==null){
                return "";
            }else {
                return login;
            }
        }
        @Attribute(name = "user-id", required = false)
        private String userId;
        public String getUserId() {
            if (userId==null){
                return "";
            }else {
                return userId;
            }
        }
        @Attribute(name = "can-rebill", required = false)
        private String rebill;
        public String getRebill() {
            if (rebill==null){
                return "";
            }else {
                return rebill;
            }
        }
        @Attribute(name = "first-name", required = false)
        private String firstName;
        public String getFirstName() {
            if (firstName==null){
                return "";
            }else {
                return firstName;
            }
        }
        @Attribute(name = "last-name", required = false)
        private String lastName;
        public String getLastName() {
            if (lastName==null){
                return "";
            }else {
                return lastName;
            }
        }
        @Attribute(name = "middle-name", required = false)
        private String middleName;

        public String getMiddleName() {
            if (middleName==null){
                return "";
            }else {
                return middleName;
            }
        }
        public String getName() {
            // Only the middle+last part is trimmed, e.g. first "A", middle "B", last "C" gives "A
            // B C"; first "A" alone gives "A " with a trailing space, and no first name gives a
            // leading space, as in " B C".
            return getFirstName()+" "+(getMiddleName()+" "+getLastName()).trim() ;
        }
        @Attribute(name = "mail", required = false)
        private String mail;
        public String getMail() {
            if (mail==null){
                return "";
            }else {
                return mail;
            }
        }
        @Attribute(name = "phone", required = false)
        private String phone;
        public String getPhone() {
            if (phone==null){
                return "";
            }else {
                return phone;
            }
        }
        @Attribute(name = "city", required = false)
        private String city;
        public String getCity() {
            if (city==null){
                return "";
            }else {
                return city;
            }
        }
        @Attribute(name = "birth_day", required = false)
        private String birthday;
        public String getBirthday() {
            if (birthday==null){
                return "";
            }else {
                return birthday;
            }
        }
        /**
         * The XML attribute "account" fills balance, just as "bonus" below fills bonuses.
         */
        @Attribute(name = "account", required = false)
        private String balance;
        public String getBalance() {
            if (balance==null){
                return "";
            }else {
                return balance;
            }
        }
        @Attribute(name = "bonus", required = false)
        private String bonuses;
        public String getBonuses() {
            if (bonuses==null){
                return "";
            }else {
                return bonuses;
            }
        }
        @Attribute(name = "sid", required = false)
        private String sid;
        public String getSid() {
            if (sid==null){
                return "";
            }else {
                return sid;
            }
        }


        @Override
        public String toString() {
            // Builds the name from the individual getters instead of calling getName.
            return "Info{" +
                    "name='" + getFirstName() + " "+ getMiddleName()+getLastName()  + '\'' +
                    ", mail='" + getMail() + '\'' +
                    ", phone='" + getPhone() + '\'' +
                    ", city='" + getCity() + '\'' +
                    ", birthday='" + getBirthday() + '\'' +
                    ", sid='" + getSid() + '\'' +
                    ", login='" + getLogin() + '\'' +
                    ", balance='" + getBalance() + '\'' +
                    ", bonuses='" + getBonuses() + '\'' +
                    ", userid='" + getUserId() + '\'' +
                    ", rebill='" + getRebill() + '\'' +
                    '}';
        }


    }

}
