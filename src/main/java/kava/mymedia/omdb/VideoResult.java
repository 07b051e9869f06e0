/*
 * Gson fills the four fields from a JSON array by matching the capitalised OMDb keys in the
 * annotations. Each getter maps a field that the JSON left out to an empty string, so callers can
 * show or compare values without null checks.
 */
package kava.mymedia.omdb;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One hit of an OMDb title search. A hit carries no genre, so getGenre is always "".
 */
public class VideoResult {
    @SerializedName("Title")
    private String title;
    @SerializedName("Year")
    private String year;
    @SerializedName("imdbID")
    private String imdbid;
    @SerializedName("Type")
    private String type;

    public static ArrayList<VideoResult> fromJSONArray(JSONArray array) {
        // Gson parses text rather than org.json objects, so the array is passed through its string
        // form; the anonymous TypeToken keeps the ArrayList element type that erasure would
        // otherwise lose.
        return new Gson().fromJson(array.toString(), new TypeToken<ArrayList<VideoResult>>() {}.getType());
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getYear() {
        return year == null ? "" : year;
    }

    public String getImdbid() {
        return imdbid == null ? "" : imdbid;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getGenre() {
        return "";
    }
}
