/*
 * Refreshes stored media records from remote catalogs, one source type per method, on a background
 * thread. Each update method opens a database helper, takes a cursor over the rows of one source
 * type, and walks it by position. For each row it posts a progress message, fetches remote data,
 * writes fields back, and downloads a cover into the file path already stored in the row's
 * coverurl column. A failing row is printed and skipped in the catch, and the loop goes on. When
 * the loop ends, the cursor is closed, onSuccess is called and the dialog is dismissed; the
 * helper, row count and dialog are static fields shared by every method.
 */
package kava.mymedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.SearchBooksInfoAdapter;
import kava.mymedia.omdb.SingleVideoResult;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * One shared instance serves every caller, and the utils field is filled with the Utils bean
 * before any update runs.
 */
@EBean(scope = EBean.Scope.Singleton)
class UpdateInfo {

    /**
     * Replaced with a freshly opened helper by each update method and by
     * updateLocalCoverUrlInBase.
     */
    private static NotesDbAdapter mDbHelper;
    /**
     * Row count of the current cursor, used both as the loop bound and as the total shown in the
     * progress message.
     */
    private static int count = 0;
    /**
     * Created by showProgress and read by setProgressMessage and hideProgress, so it stays null
     * until a showProgress task has run.
     */
    private static ProgressDialog progress;

    @Bean
    Utils utils;

    /**
     * UPDATE RECORDS FROM LITRES BY HUBID
     */

    @Background
    void updateLitres(final Activity act, UpdateInfoCallback uic){

        // Unlike the other two update methods, this one opens the database and runs the query
        // before posting showProgress.
        mDbHelper = new NotesDbAdapter(act);
        mDbHelper.open();

        Cursor c = mDbHelper.fetchRecordsBySourcetype("litres");

        count = c.getCount();

        showProgress(act);

        for (int i = 0; i < count; i++) {

            // The number shown is 1-based, so with 3 rows the first message reads "Update record 1
            // from 3".
            int k = i + 1;

            setProgressMessage("Update record " + String.valueOf(k) + " from " + count);

            // Positions 0 to count-1 visit every row of the cursor exactly once.
            c.moveToPosition(i);

            try {
                // Rows with an empty hubid are skipped; a null hubid throws at equals, and the
                // outer catch moves the loop on to the next row.
                String hubId = c.getString(c.getColumnIndex("hubid"));

                if (!hubId.equals("")) {
                    String rec_id = c.getString(c.getColumnIndex("_id"));
                    BookResultLitres bookResultLitres = new BookResultLitres();
                    URL url = null;
                    try {
                        // If this throws MalformedURLException, url stays null and fetch is called
                        // with null.
                        url = new URL("https://robot.litres.ru/pages/catalit_browser/?art=" + hubId);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    List<BookResultLitres.Book> books = bookResultLitres.fetch(url).getBooks();
                    final SearchBooksInfoAdapter searchBooksInfoAdapter = new SearchBooksInfoAdapter(act, books);

                    // Only the first returned book is used to update the row.
                    BookResultLitres.Book book = searchBooksInfoAdapter.getItem(0);

                    String urlBook = book.getSrcUrl();

                    // The partner parameter is appended only to a non-empty source URL, so rows
                    // without one keep an empty string.
                    if (!urlBook.equals("")) {
                        urlBook = urlBook + "&lfrom=YOUR_PARTNER_ID";
                    }

                    // Writes the fetched title, author, date, rating, both annotation parts joined
                    // end to end, hub id, URLs and series data into row rec_id.
                    mDbHelper.updateNoteWithoutUserData(Long.parseLong(rec_id), "1", "", book.getBookTitle(), book.getAuthorName(),
                            book.getDate(), book.getRating(), "", book.getAnnotation() + book.getTwoAnnotation(), "", book.getHubId(),
                            "", "litres", book.getUrl(), urlBook, book.getSeriesId(),
                            book.getSeriesName(), book.getSeriesNumber(), "");

                    String cover = book.getCover();
                    // A null cover or the literal "N/A" skips the download and leaves the existing
                    // cover file as it is.
                    if (cover != null && !cover.equals("N/A")) {
                        // replaceUrl turns an "SX300" size token into "SX800", for example
                        // ..._SX300.jpg becomes ..._SX800.jpg.
                        cover = utils.replaceUrl(cover);
                        String cover_file_path = c.getString(c.getColumnIndex("coverurl"));
                        updateCoverFile(cover, cover_file_path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        // onSuccess runs however many rows failed; this method never calls onFailed.
        uic.onSuccess();
        hideProgress(act);
    }

    @UiThread
    public void setProgressMessage(String text) {
        progress.setMessage(text);
    }

    @UiThread
    public void showProgress(Activity act) {
        progress = ProgressDialog.show(act, "", act.getString(R.string.progress_text), true);
    }

    @UiThread
    public void hideProgress(Activity act) {
        // This method already runs on the UI thread, so runOnUiThread calls the dismiss at once.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.dismiss();
            }
        });
    }

    /*
     * UPDATE RECORDS FROM IMdb BY IMDB_ID
     */

    @Background
    void updateImdb(Activity activity, UpdateInfoCallback uic) {
        // Here the dialog is posted before the database is opened.
        showProgress(activity);

        mDbHelper = new NotesDbAdapter(activity);
        mDbHelper.open();

        final Cursor c = mDbHelper.fetchRecordsBySourcetype("omdb");

        count = c.getCount();

        for (int i = 0; i < count; i++) {

            try {

                // Uses i directly, so with 3 rows the first message reads "Update record 0 from
                // 3".
                setProgressMessage("Update record " + String.valueOf(i) + " from " + count);

                c.moveToPosition(i);

                String cover_file_path = c.getString(c.getColumnIndex("coverurl"));
                String rec_id = c.getString(c.getColumnIndex("_id"));
                // The record is looked up by its imdbid column, with the API key appended as a
                // second query parameter.
                final URL apiurl = new URL("https://omdbapi.com/?i=" + c.getString(c.getColumnIndex("imdbid")) + "&apikey=YOUR_OMDB_API_KEY");
                URLConnection connection = apiurl.openConnection();
                // Only the connect timeout is set; the read timeout keeps the URLConnection
                // default.
                connection.setConnectTimeout(15000);
                StringBuilder json = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                // Lines are joined without separators, which is enough for the JSON parse below.
                while ((line = br.readLine()) != null) {
                    json.append(line);
                }
                br.close();
                SingleVideoResult singleVideoResult;
                Gson gson = new Gson();
                singleVideoResult = gson.fromJson(json.toString(), SingleVideoResult.class);
                // Any rating that contains "N/A" is stored as lowercase "n/a"; any other rating is
                // stored unchanged.
                if (singleVideoResult.getRating().contains("N/A")) {
                    mDbHelper.updateExRate(Long.parseLong(rec_id), "n/a");
                } else
                    mDbHelper.updateExRate(Long.parseLong(rec_id), singleVideoResult.getRating());
                String cover = singleVideoResult.getCover();

                if (cover != null && !cover.equals("N/A")) {
                    cover = utils.replaceUrl(cover);
                    updateCoverFile(cover, cover_file_path);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
        uic.onSuccess();
        hideProgress(activity);
    }

    /**
     * UPDATE COVERS FROM KP BY IMBD_ID
     */

    @Background
    void updateKinopoiskCover(Activity activity, UpdateInfoCallback uic) {
        showProgress(activity);

        mDbHelper = new NotesDbAdapter(activity);
        mDbHelper.open();

        Cursor c = mDbHelper.fetchRecordsBySourcetype("kinopoisk");

        count = c.getCount();

        for (int i = 0; i < count; i++) {

            try {

                setProgressMessage("Update record " + String.valueOf(i) + " from " + count);

                c.moveToPosition(i);

                String cover_file_path = c.getString(c.getColumnIndex("coverurl"));
                String imdb_id = c.getString(c.getColumnIndex("imdbid"));
                // No metadata is fetched; the image address is built from a fixed prefix, the
                // row's imdbid value and ".jpg".
                String cover = "https://st.kp.yandex.net/images/film_big/" + imdb_id + ".jpg";

                updateCoverFile(cover, cover_file_path);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        c.close();
        uic.onSuccess();
        hideProgress(activity);
    }

    /**
     * Creates the file when it is missing, then downloadFile streams the image into it and
     * replaces its content. The boolean returned by downloadFile is not checked, so a failed
     * download raises nothing here; only createNewFile can throw to the caller.
     */
    private void updateCoverFile(final String cover, final String cover_file_path) throws IOException {
        File file = new File(cover_file_path);

        if (!file.exists()) {
            file.delete();
            file.createNewFile();
        }

        utils.downloadFile(cover, file.getAbsolutePath());

    }

    /**
     * Points every stored cover path at MainActivity.coverfolder. Greedy replaceFirst drops
     * everything up to and including the last "cover/": "/x/MyMedia/data/cover/12.jpg" with folder
     * "/y/covers/" becomes "/y/covers/12.jpg". Ids with no row or an empty path are left alone.
     */
    static void updateLocalCoverUrlInBase(Context context) {

        mDbHelper = new NotesDbAdapter(context);
        mDbHelper.open();

        int lastId = mDbHelper.getLastId();

        // Checks ids 1 to lastId one by one, so gaps left by deleted rows return empty cursors and
        // are skipped by the test below.
        for (int i = 1; i <= lastId; i++) {

            Cursor c = mDbHelper.fetchCoverByRowId(i);

            if (c != null && c.getCount() > 0) {
                String url = c.getString(c.getColumnIndex("coverurl"));
                if (!url.equals("")) {
                    url = url.replaceFirst(".*cover/", MainActivity.coverfolder);
                    mDbHelper.updateNoteCover(i, url);
                }
            }
        }
    }

}
