package kava.mymedia.adapter;

import android.database.Cursor;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;

import kava.mymedia.MainActivity;
import kava.mymedia.Utils;
import kava.mymedia.Utils_;
import kava.mymedia.omdb.SingleVideoResult;

/**
 * Saves one title of an IMDb list export from OMDb, as a shared IMDb link is saved, with the
 * user's rating from the list. Runs on a background thread; a title already saved is skipped.
 */
public class ImdbImporter {

    public void importVideoRecord(String imdbId, MainActivity activity, String userRating) {
        NotesDbAdapter mDbHelper = new NotesDbAdapter(activity);
        mDbHelper.open();
        Cursor saved = mDbHelper.fetchNoteWithImdbId(imdbId);
        if (saved.getCount() > 0) {
            saved.close();
            return;
        }
        saved.close();
        Utils utils = Utils_.getInstance_(activity);
        try {
            String ref = "https://omdbapi.com/?i=" + imdbId + "&apikey=YOUR_OMDB_API_KEY";
            SingleVideoResult noteResult = new Gson().fromJson(utils.getDataFromUrl(new URL(ref)).toString(), SingleVideoResult.class);
            if (noteResult == null || !"True".equals(noteResult.getResponse())) {
                return;
            }
            // Category codes as for a shared IMDb link: 2 movie, 4 series, 5 anything else, and
            // 3 for animation whatever the type.
            String category;
            if (noteResult.getType().contains("movie")) {
                category = "2";
            } else if (noteResult.getType().contains("series")) {
                category = "4";
            } else {
                category = "5";
            }
            if (noteResult.getGenre().contains("Animation")) {
                category = "3";
            }
            Double userRate = userRating.trim().isEmpty() ? 0.0 : Double.valueOf(userRating.trim());
            mDbHelper.createNote(category, utils.currentTime(), noteResult.getGenre(), noteResult.getTitle(), "",
                    noteResult.getYear(), noteResult.getRating(), noteResult.getActors(), noteResult.getAnno(),
                    noteResult.getImdbid(), "", "", noteResult.getType(), "0", "omdb", ref,
                    "https://www.imdb.com/title/" + noteResult.getImdbid() + "/", "", userRate, "", "", "", 0, 0, 0, "");
            Cursor note = mDbHelper.fetchNoteWithImdbId(imdbId);
            String item_id = note.getString(0);
            note.close();
            String cover = MainActivity.coverfolder + item_id + ".jpg";
            mDbHelper.updateNoteCover(Long.parseLong(item_id), cover);
            if (noteResult.getCover() != null) {
                utils.downloadFile(noteResult.getCover(), cover);
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
