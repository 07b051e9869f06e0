/*
 * Maps a movie search response from JSON through Gson: a page count plus a list of Movie entries.
 * Most Movie text getters replace a missing field with "" and store it back, so callers can use
 * equals without checking for null. Other getters derive display values: a combined title, a
 * poster path built from the id, a rating with its parenthesised tail removed, and the best
 * trailer link from the nested Trailer.
 */
package kava.mymedia.kinopoisk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchKinopoiskResult {
    @SerializedName("pagesCount")
    int pages;
    /**
     * Has no SerializedName, so Gson matches the JSON key "searchFilms" by the field name.
     */
    public List<Movie> searchFilms;

    public int getPages(){
        return pages;
    }

    public class Movie {
        @SerializedName("id")
        int id;

        public int getId() {
            return id;
        }

        @SerializedName("type")
        String type;

        public String getType() {
            return type;
        }

        @SerializedName("nameRU")
        String name_ru;

        /**
         * Writes "" into the field on the first call with a null value, so later direct reads of
         * name_ru also see "".
         */
        public String getName_ru() {
            if (name_ru==null){
                name_ru="";
                return name_ru;
            }else {
                return name_ru;
            }
        }

        @SerializedName("nameEN")
        String name_en;

        public String getName_en() {

            if (name_en==null){
                name_en="";
                return name_en;
            }else {
                return name_en;
            }
        }

        @SerializedName("posterURL")
        String poster;

        /**
         * Only whether posterURL was present matters; its value is ignored and a fixed image path
         * ending in the id plus ".jpg" is built instead, e.g. id 326 ends in "/326.jpg". A missing
         * poster gives the sentinel "empty", which the list adapter checks for.
         */
        public String getPoster() {
            if (poster == null) {
                return "empty";
            } else {
                return "https://st.kp.yandex.net/images/film_big/"+id+".jpg";
            }
        }

        @SerializedName("filmLength")
        String film_length;

        public String getFilm_length() {
            if (film_length==null){
                film_length="";
                return film_length;

            }else {
                return film_length;
            }

        }

        @SerializedName("description")
        String description;

        public String getDescription() {
            if (description == null) {
                description = "";
                return description;

            } else {
                return description;
            }

        }

        @SerializedName("year")
        String year;

        public String getYear() {
            if (year==null){
                year="";
                return year;
            }else {
                return year;
            }

        }

        @SerializedName("country")
        String country;
        public String getCountry() {
            if (country==null){
                country="";
                return country;
            }else {
                return country;
            }
        }

        @SerializedName("genre")
        String genre;

        /**
         * Unlike the other text getters, this returns null when genre was missing.
         */
        public String getGenre() {
            return genre;
        }

        @SerializedName("rating")
        String rating;
        public String getRating() {
            if (rating==null){
                rating="";
                return rating;
            }else {
                // The greedy (.*) cuts the text at the last "(", e.g. "7.9 (12345)" becomes "7.9 "
                // with the trailing space kept; a value without "(" is returned unchanged.
                return rating.replaceFirst("(.*)\\(.*","$1");
            }

        }
        public String getTitle() {
           // e.g. nameRU "Ru" and nameEN "En" give "Ru (En)"; with an empty English name only the
           // Russian name is returned, which may itself be "".
           if (getName_en().equals("")){
               return getName_ru();
           }else {
               return getName_ru()+" ("+getName_en() +")";
           }
        }
        public String getVideoURL() {
           // A missing videoURL object gives "not found", while a present object with no usable
           // link gives "" from Trailer, so callers see two different empty markers.
           if (videoUrls==null){
               return "not found";
           }else {
               return videoUrls.getUrl();
           }
        }
        @SerializedName("videoURL")
        Movie.Trailer videoUrls;

        public String actors;
        /**
         * getUrl skips each quality whose value is null or the empty string.
         */
        class Trailer {
            @SerializedName("hd")
            String hd;
            @SerializedName("low")
            String low;

            // Best available quality: hd, then sd, then low.
            public String getUrl() {

                if (hd != null && !hd.equals("")) {
                    return hd;
                }else
                    if (sd != null && !sd.equals("")) {
                         return sd;
                    }else
                        if (low != null && !low.equals("")) {
                             return low;
                    }

                else {
                    return "";
                }


            }

            /**
             * Declared after getUrl, but Gson still maps it from the "sd" key.
             */
            @SerializedName("sd")
            String sd;
        }
    }


}
