/*
 * Holds one film record that Gson parses from JSON, with each field filled from the key named in
 * its annotation. Several getters turn a null field into an empty string and store it back, so
 * later reads and the title builder see non-null text. getPoster, getRating and getVideoURL derive
 * what they return instead. The inner Trailer holds the video links and picks one by quality.
 */
package kava.mymedia.kinopoisk;

import com.google.gson.annotations.SerializedName;

public class KinopoiskItem {
    @SerializedName("filmID")
    int id;
    @SerializedName("nameRU")
    String name_ru;        //Заголовок, на русском языке
    @SerializedName("nameEN")
    String name_en;        //Заголовок, на английском языке (может быть null)
    @SerializedName("posterURL")
    String poster;  //(например "https://st.kp.yandex.net/images/film_iphone/iphone360_201.jpg")
    @SerializedName("filmLength")
    String film_length;
    @SerializedName("year")
    String year;
    @SerializedName("country")
    String country;
    @SerializedName("genre")
    String genre;
    @SerializedName("rating")
    String rating;
    @SerializedName("description")
    String description; // (может быть null)
    /**
     * actors has no annotation, so Gson matches it by the field name itself.
     */
    public String actors;
    @SerializedName("videoURL")
    Trailer videoUrls;  // (расшифровку полей можно посмотреть ниже)
    @SerializedName("type")
    String type;

    public String getDescription() {
        if (description == null) {
            description = "";
            return description;
        }
        return description;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName_ru() {
        if (name_ru == null) {
            name_ru = "";
            return name_ru;
        }
        return name_ru;
    }

    public String getName_en() {
        if (name_en == null) {
            name_en = "";
            return name_en;
        }
        return name_en;
    }

    public String getPoster() {
        if (poster == null) {
            // A missing poster yields the marker text "empty" rather than a URL.
            return "empty";
        } else {
            // Example: "film_iphone/iphone60_201.jpg" becomes "film_big/iphone60_201.jpg", then
            // "film_big/201.jpg", and is then appended to the fixed image prefix.
            String path = poster.replace("film_iphone", "film_big");
            path = path.replaceAll("iphone60_","");
            path = path.replaceAll("iphone90_","");
            return "https://st.kp.yandex.net/images/" + path;
        }
    }

    public String getFilm_length() {
        if (film_length == null) {
            film_length = "";
            return film_length;
        }
        return film_length;
    }

    public String getYear() {
        return year;
    }

    public String getCountry() {
        if (country == null) {
            country = "";
            return country;
        }
        return country;
    }

    public String getGenre() {
        return genre;
    }

    public String getRating() {
        if (rating == null) {
            rating = "";
            return rating;
        }
        // The greedy group keeps everything before the last opening parenthesis, so "7.5 (1200)"
        // gives "7.5 " with its trailing space. Text with no parenthesis does not match and is
        // returned unchanged.
        return rating.replaceFirst("(.*)\\(.*", "$1");
    }

    public String getTitle() {
        // Both getters return non-null text. With no English name the result is just the Russian
        // name; with Russian "A" and English "B" it is "A (B)".
        if (getName_en().equals("")) {
            return getName_ru();
        } else {
            return getName_ru() + " (" + getName_en() + ")";
        }
    }

    public String getVideoURL() {
        if (videoUrls == null) {
            // A record with no trailer object gives the text "not found". A trailer whose links
            // are all empty gives "" instead.
            return "not found";
        }
        return videoUrls.getUrl();
    }

    class Trailer {
        @SerializedName("hd")
        String hd;
        @SerializedName("sd")
        String sd;
        @SerializedName("low")
        String low;

        public String getUrl() {
            // Links are tried in the order hd, sd, low, and null and empty both count as absent.
            if (hd != null && !hd.equals("")) {
                return hd;
            }
            if (sd != null && !sd.equals("")) {
                return sd;
            }
            if (low != null && !low.equals("")) {
                return low;
            }
            return "";
        }
    }
}
