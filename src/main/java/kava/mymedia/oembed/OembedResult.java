/*
 * Downloads an oEmbed description from a given endpoint and turns its JSON into an Oembed object
 * with Gson. fetch opens the connection and unwraps gzip when the server reports it. It then
 * parses the whole body and closes the stream once parsing ends, whether parsing succeeds or
 * throws. The nested Oembed class only mirrors the JSON fields and exposes them through getters.
 */
package kava.mymedia.oembed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

public class OembedResult {
    /**
     * One Gson instance is shared by all fetch calls, and Gson is thread-safe, so this needs no
     * locking.
     */
    private static final Gson gson = new Gson();


    public Oembed fetch(URL url) throws Exception {
        URLConnection connection = url.openConnection();
        // Only the connect phase is limited to 15 seconds; no read timeout is set here.
        connection.setConnectTimeout(15000);
        InputStream connStream = connection.getInputStream();
        InputStream input;
        // The content encoding is compared exactly, so only the value "gzip" triggers
        // decompression. A missing header leaves the stream unchanged.
        if ("gzip".equals(connection.getContentEncoding())) {
            input = new GZIPInputStream(connStream);
        }
        else {
            input = connStream;
        }

        try {
            // The reader uses the platform default charset. Network and JSON errors reach the
            // caller as exceptions.
            return gson.fromJson(new InputStreamReader(input), Oembed.class);
        } finally {
            // Closing the outer stream also closes the connection stream it wraps.
            input.close();
        }
    }

    /**
     * Fields missing from the JSON stay null for the strings and 0 for the ints. The JSON keys
     * "url" and "height" land in photoUrl and photoHeight.
     */
    public static class Oembed {
        @SerializedName("type")
        String type;
        @SerializedName("title")
        String title;
        @SerializedName("author_name")
        String author;
        @SerializedName("author_url")
        String authorUrl;
        @SerializedName("provider_name")
        String provider;
        @SerializedName("provider_url")
        String providerUrl;
        @SerializedName("thumbnail_url")
        String thumbnailUrl;
        @SerializedName("thumbnail_height")
        int thumbnailHeight;
        @SerializedName("thumbnail_width")
        int thumbnailWidth;
        @SerializedName("url")
        String photoUrl;
        @SerializedName("height")
        int photoHeight;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getAuthorUrl() {
            return authorUrl;
        }

        public String getProvider() {
            return provider;
        }

        public String getProviderUrl() {
            return providerUrl;
        }

        public String getThumbnail() {
            return thumbnailUrl;
        }

        public int getThumbnailHeight() {
            return thumbnailHeight;
        }

        public int getThumbnailWidth() {
            return thumbnailWidth;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public int getPhotoHeight() {
            return photoHeight;
        }
    }

}
