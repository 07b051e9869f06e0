/*
 * Holds one OMDb video record as read by Gson, whose SerializedName keys match capitalised JSON
 * names such as "Title" and "imdbRating". Most getters replace a missing value with an empty
 * string and store it in the field, so later reads and toString see "" instead of null.
 * getResponse and getCover return the raw value, which can be null.
 */
package kava.mymedia.omdb;

import com.google.gson.annotations.SerializedName;

public class SingleVideoResult {
    @SerializedName("Response")
    private String response;
    @SerializedName("Title")
    private String title;
    @SerializedName("Type")
    private String type;
    @SerializedName("Year")
    private String year;
    /**
     * The "Released" value is kept apart from "Year", and toString prints this one under the label
     * year.
     */
    @SerializedName("Released")
    private String year_release;
    @SerializedName("Genre")
    private String genre;
    /**
     * Kept as text, which lets non-numeric values such as "N/A" through; the list adapter shows
     * those as "n/a".
     */
    @SerializedName("imdbRating")
    private String rating;
    @SerializedName("imdbID")
    private String imdbId;
    @SerializedName("Actors")
    private String actors;
    @SerializedName("Plot")
    private String anno;
    @SerializedName("Poster")
    private String cover;

    /**
     * A null title is replaced with "" and stored, so a record without a "Title" reads as "" from
     * then on. The other text getters, except getResponse and getCover, follow the same pattern.
     */
    public String getTitle() {
        if (title==null) {
            title = "";
            return title;
        }
        return title;
    }

    /**
     * Setters store null as given; the getter substitutes "" on the next read.
     */
    public void setTitle(String title) {

        this.title = title;
    }

    /**
     * Unlike most getters, this one returns null when the JSON had no "Response" key.
     */
    public String getResponse() {

        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getType() {
        if (type==null) {
            type = "";
            return type;
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYear() {
        if (year==null) {
            year = "";
            return year;
        }
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear_release() {
        if (year_release==null) {
            year_release = "";
            return year_release;
        }
        return year_release;
    }

    public void setYear_release(String year_release) {
        this.year_release = year_release;
    }

    public String getGenre() {
        if (genre==null) {
            genre = "";
            return genre;
        }
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getRating() {
        if (rating ==null) {
            rating = "";
            return rating;
        }
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getImdbid() {
        if (imdbId==null) {
            imdbId = "";
            return imdbId;
        }
        return imdbId;
    }

    public void setImdbid(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getActors() {
        if (actors==null) {
            actors = "";
            return actors;
        }
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getAnno() {
        if (anno==null) {
            anno = "";
            return anno;
        }
        return anno;
    }

    public void setAnno(String anno) {
        this.anno = anno;
    }

    /**
     * Returns null when the JSON had no "Poster" key, with no empty-string substitution.
     */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Builds its text through the getters, so a call writes "" into every null field it covers
     * except response and cover.
     */
    @Override
    public String toString() {
        return "Video{" +
                "title='" + getTitle() + '\'' +
                ", year='" + getYear_release() + '\'' +
                ", genre='" + getGenre() + '\'' +
                ", actors='" + getActors() + '\'' +
                ", coverUrl='" + getCover() + '\'' +
                ", annotation='" + getAnno() + '\'' +
                ", rating='" + getRating() + '\'' +
                ", imdbid='" + getImdbid() + '\'' +
                ", type='" + getType() + '\'' +
                ", response='" + getResponse() + '\'' +
                '}';
    }
}
