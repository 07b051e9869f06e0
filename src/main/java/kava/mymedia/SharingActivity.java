/*
 * Turns content shared into the app, or opened by link, into a saved library entry. createView
 * opens the database and passes the intent's text to handleSendText. handleSendText sends an IMDb
 * title link to saveOmdbItem, runs a title search into the list for a subject with one of two
 * share prefixes, and treats other text as an oEmbed link for saveOembedItem. Each save fetches
 * remote data by handing a Runnable to mainAsync and polling a one-slot array. It then writes a
 * note row, reads its id back into item_id, stores a cover path built from that id, and has
 * Picasso fetch the image into externalTarget, which writes the JPEG at that path.
 */
package kava.mymedia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.adapter.ViewBinder;
import kava.mymedia.kinopoisk.KinopoiskItem;
import kava.mymedia.oembed.OembedAdapter;
import kava.mymedia.oembed.OembedResult;
import kava.mymedia.oembed.OembedUrl;
import kava.mymedia.omdb.SingleVideoFromOmdbAdapter;
import kava.mymedia.omdb.SingleVideoResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.list)
public class SharingActivity extends Activity {
    /**
     * Opened in createView before any handling; every save and search path depends on it being
     * open.
     */
    private NotesDbAdapter mDbHelper;
    private ArrayList<SingleVideoResult> videoResults = new ArrayList<>();
    private SingleVideoFromOmdbAdapter singleVideoAdapter;
    private OembedAdapter adapter;
    /**
     * Provider label stored with oEmbed notes; set by the host checks in handleSendText and left
     * null when no host matches.
     */
    private String type;
    /**
     * Assigned in handleSendText before saveOembedItem runs; the runnable in fetchOembedData reads
     * it, so it must be set first.
     */
    private URL oembedurl;

    @ViewById ListView list;
    private String sharedText;
    private String title;
    private String cover;
    private String author;
    /**
     * Category code written with each note; each save path sets it before createNote, and the
     * oEmbed path leaves it empty when no host matches.
     */
    private String category = "";
    /**
     * Row id of the note just created, as a string; it names the cover file both when the path is
     * stored and when externalTarget writes the image, so it must be set before the image load
     * starts.
     */
    private String item_id = "";
    /**
     * Every fetch helper hands its Runnable to this single instance.
     */
    MainAsync mainAsync = new MainAsync();
    @Bean Utils utils;

    @AfterViews
    void createView() {

        // Must be opened before handleSendText, since every branch queries or writes the database.
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();

        Intent intent = getIntent();
        String action = intent.getAction();
        // This local shadows the field of the same name and only gates the ACTION_SEND check; the
        // field is set later by the host checks.
        String type = intent.getType();

        // A send with a MIME type takes its text from EXTRA_TEXT, which may be null;
        // handleSendText then falls back to the subject.
        if (Intent.ACTION_SEND .equals(action) && !TextUtils.isEmpty(type)) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            handleSendText(intent, sharedText); // Handle text being sent
        }

        if (Intent.ACTION_VIEW.equals(action)){
            // String.valueOf turns a null data URI into the text "null", which takes the oEmbed
            // branch unless the subject matches a prefix.
            sharedText = String.valueOf(intent.getData());
            handleSendText(intent, sharedText); // Handle text being sent
        }

        // Permits every operation on this thread for work done from here on; the handling above
        // has already run before this policy is set.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }
    /**
     * Branches are tried in order, so an IMDb link in the text wins over a matching subject, and
     * any other non-null text is treated as an oEmbed link. The two subject branches show search
     * results and leave the activity open. The others close it, except when an IMDb item is
     * already saved.
     */
    void handleSendText (Intent intent, String text) {

        Uri mediaUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String clause = intent.getStringExtra(Intent.EXTRA_SUBJECT);

        if (text != null && text.contains("imdb.com/title/tt")) {
            saveOmdbItem(text.replaceFirst(".*imdb.com/title/([^/]+)/?.*", "$1"));
        }
        else if (clause != null && clause.contains(getString(R.string.share_message1))) {
            // The greedy prefix removes everything up to the last occurrence of the share prefix
            // and the space after it, so a subject of some words, the prefix, a space and Dune
            // leaves Dune.
            clause = clause.replaceFirst(".*" + getString(R.string.share_message1) + " ", "");

            searchBookInBase(clause);
            Toast.makeText(getBaseContext(), clause, Toast.LENGTH_SHORT).show();
        }
        else if (clause != null && clause.contains (getString(R.string.share_message2))) {
            // Same stripping for the second prefix; the search reads saved titles only, with no
            // network request.
            clause = clause.replaceFirst(".*" + getString(R.string.share_message2) + " ", "");
            searchBookInBase(clause);
            Toast.makeText(getBaseContext(), clause, Toast.LENGTH_SHORT).show();
        }
        else if (text != null && !text.contains("imdb.com/title/tt")) {
                try {
                    // An exception from parsing, or from calling getHost on a null result, lands
                    // in the catch below, which shows an error and closes the activity.
                    oembedurl = new OembedUrl().parse(text);
                    // instagram.com, daily, youtube, vimeo, coub, soundcloud
                    if (oembedurl.getHost().contains("youtube.com") || oembedurl.getHost().contains("youtu.be")) {
                        type = "youtube";
                        category = "6";
                    } else if (oembedurl.getHost().contains("dailymotion.com")) {
                        type = "daily";
                        category = "6";
                    } else if (oembedurl.getHost().contains("instagram.com")) {
                        type = "instagram";
                        category = "6";
                    } else if (oembedurl.getHost().contains("vimeo.com")) {
                        type = "vimeo";
                        category = "6";
                    } else if (oembedurl.getHost().contains("coub.com")) {
                        type = "coub";
                        category = "6";
                    } else if (oembedurl.getHost().contains("soundcloud.com")) {
                        type = "soundcloud";
                        category = "6";
                    }


                    // The activity closes once the save returns, whether or not it succeeded;
                    // failures inside saveOembedItem have already shown an error toast.
                    saveOembedItem();
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    finish();
                }
        } else { Toast.makeText(getBaseContext(), getString(R.string.in_share_invalid_content), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void saveOmdbItem(String imdb_id) {
        // A row with this IMDb id already present stops the save before any network request, and
        // the activity stays open.
        if (mDbHelper.fetchNoteWithImdbId(imdb_id).getCount() > 0) {
            Toast.makeText(getBaseContext(), R.string.already_saved, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Blocks this thread while polling; null means no reader arrived within the wait.
                BufferedReader reader = fetchOmdbData(imdb_id);

                if (reader != null) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which keeps the JSON body parseable by
                    // Gson.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    singleVideoAdapter = new SingleVideoFromOmdbAdapter(getBaseContext(), videoResults);

                    SingleVideoResult noteResult = new Gson().fromJson(sb.toString(), SingleVideoResult.class);
                    String title = noteResult.getTitle();

                    // Type decides first: a value containing movie gives 2, series gives 4,
                    // anything else 5.
                    if (noteResult.getType().contains("movie")) {
                        category = "2";
                    } else if (noteResult.getType().contains("series")) {
                        category = "4";
                    } else {
                        category = "5";
                    }
                    // Animation in the genre overrides the type choice; Type movie with Genre
                    // Animation, Comedy first sets 2, then 3.
                    if (noteResult.getGenre() != null && noteResult.getGenre().contains("Animation")) {
                        category = "3";
                    }
                    String rating = noteResult.getRating();
                    String text = noteResult.getAnno();
                    // Stored as the entry's source link, while imdb_ref points to the public title
                    // page.
                    String ref = "https://omdbapi.com/?i=" + noteResult.getImdbid() + "&apikey=YOUR_OMDB_API_KEY";
                    String imdb_ref = "https://www.imdb.com/title/" + noteResult.getImdbid() + "/";
                    String keywords = "";
                    String genre = noteResult.getGenre();
                    String year = noteResult.getYear();
                    String imdbid = noteResult.getImdbid();
                    String otherids = "";
                    String trailer = "";
                    String wdid = "";
                    String kpid = "";
                    String posterUrl = noteResult.getCover();
                    double youtube_rate = 0;
                    String actors = noteResult.getActors();
                    String downloads = "0";

                    // Arguments are positional, so their order must match
                    // NotesDbAdapter.createNote; the cover is not known yet and is set once the
                    // row id is read back.
                    mDbHelper.createNote(category, utils.currentTime(), genre, title, keywords, year, rating,
                            actors, text, imdbid, wdid, kpid, noteResult.getType(), downloads, "omdb", ref, imdb_ref, trailer,
                            youtube_rate, otherids, "", "", 0, 0, 0, "");
                    // The row is fetched again by IMDb id to learn the new row's id, taken from
                    // column 0 of that cursor.
                    Cursor note = mDbHelper.fetchNoteWithImdbId(imdb_id);
                    item_id = note.getString(0);
                    // The path is stored before the image exists; id 42 gives coverfolder followed
                    // by 42.jpg, the same path externalTarget writes to.
                    String cover = MainActivity.coverfolder + item_id + ".jpg";
                    mDbHelper.updateNoteCover(Long.parseLong(item_id), cover);

                    // Loading is asynchronous and the target writes the file later, so item_id
                    // must still hold this row's id when the bitmap arrives.
                    Picasso.with(this).load(posterUrl).into(externalTarget);

                    finish();
                    Toast.makeText(getBaseContext(), noteResult.getTitle() + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Stores oEmbed metadata for oembedurl as a note, using the type and category chosen in
     * handleSendText and saving the shared link itself as the trailer value. On success it returns
     * without finishing; handleSendText finishes afterwards.
     */
    private void saveOembedItem() {
        try {
            OembedResult.Oembed noteResult = fetchOembedData();
            if (noteResult != null) {
                title = noteResult.getTitle();
                author = noteResult.getAuthor();
                cover = noteResult.getThumbnail();

                String rating = "";
                String text = "";
                String genre = "";
                String year = "";
                String imdbid = "";
                String otherids = "";
                String trailer = sharedText;
                String actors = "";
                String downloads = "0";
                mDbHelper.createNote(category, utils.currentTime(), genre, title, author, year, rating,
                        actors, text, imdbid, otherids, cover, type, downloads, trailer, "", "", "",
                        0.0, "", "", "", 0, 0, 0, "");
                // The new row is found by category and title with an empty description, and its id
                // is read by the _id column name.
                Cursor note = mDbHelper.fetchNoteWithData(category, title, "");
                item_id = note.getString(note.getColumnIndex("_id"));
                // Picasso gets the remote thumbnail URL before cover is reused for the local path;
                // swapping these two lines would load from a file path that does not exist yet.
                Picasso.with(this).load(cover).into(externalTarget);
                cover = MainActivity.coverfolder + item_id + ".jpg";
                // Replaces the thumbnail URL stored by createNote with the local JPEG path.
                mDbHelper.updateNoteCover(Long.parseLong(item_id), cover);

                Toast.makeText(getBaseContext(), title + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                finish();

            }

        } catch (Exception e) {
            // Exceptions in this method are not logged; the toast is the only sign.
            Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the bitmap arrives. All three save paths share it.
     */
    public Target externalTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // Save the downloaded cover as <item_id>.jpg in the cover folder
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The file is written on a new thread, and its path uses item_id as it stands
                    // when the thread runs, not when the load began.
                    File imagefile = new File(MainActivity.coverfolder + item_id + ".jpg");
                    FileOutputStream fos = null;
                    try {
                        // A false result for an existing file is ignored; the stream below
                        // overwrites it anyway, at JPEG quality 75.
                        imagefile.createNewFile();
                        fos = new FileOutputStream(imagefile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Same flow as saveOmdbItem, for a Kinopoisk id. It returns false for a duplicate or when no
     * reader arrives. A caught exception shows an error and finishes the activity, and control
     * still reaches the final return true.
     */
    private boolean saveKinopoiskItem(String dataString) {
        if (mDbHelper.fetchNoteWithKinopoiskId(dataString).getCount() > 0) {
            Toast.makeText(getBaseContext(), R.string.already_saved, Toast.LENGTH_LONG).show();
            return false;
        } else {
            try {
                BufferedReader reader = fetchKinopoiskData(dataString);
                if (reader != null) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    KinopoiskItem noteResult = new Gson().fromJson(sb.toString(), KinopoiskItem.class);
                    // A fixed marker in the description gives 3; otherwise a series marker in
                    // getName_ru() gives 4; otherwise 2.
                    if (noteResult.getDescription().contains("\u0430\u043d\u0438\u043ce")) {
                        category = "3";
                    } else if (noteResult.getName_ru().contains("(сериал)")) {
                        category = "4";
                    } else {
                        category = "2";
                    }
                    String year = noteResult.getYear();
                    String genre = noteResult.getGenre();
                    // The Kinopoisk numeric id fills the imdbid slot, and imdb_ref holds the
                    // Kinopoisk film page.
                    String imdbid = String.valueOf(noteResult.getId());
                    String rating = noteResult.getRating();
                    String imdb_ref = "https://www.kinopoisk.ru/film/" + noteResult.getId() + "/";
                    String ref = "";
                    String title = noteResult.getTitle();
                    String posterUrl = noteResult.getPoster();
                    String text = noteResult.getDescription();
                    String trailer = noteResult.getVideoURL();
                    double youtube_rate = 0;
                    String actors = "";
                    String otherids = "";
                    String kpid = "";
                    String wdid = "";

                    // The video URL goes in the last argument, not in the trailer slot used by the
                    // other paths.
                    mDbHelper.createNote(category, utils.currentTime(), genre, title, "", year, rating,
                            actors, text, imdbid, wdid, kpid, "KPFilm", "0", "kinopoisk", ref, imdb_ref, "",
                            youtube_rate, otherids, "", "", 0, 0, 0, trailer);
                    // The lookup matches category, title and description together, so category
                    // must still hold the value chosen above.
                    Cursor note = mDbHelper.fetchNoteWithData(category, noteResult.getTitle(), noteResult.getDescription());
                    item_id = note.getString(0);
                    String cover = MainActivity.coverfolder + item_id + ".jpg";
                    mDbHelper.updateNoteCover(Long.parseLong(item_id), cover);
                    Picasso.with(this).load(posterUrl).into(externalTarget);
                    Toast.makeText(getBaseContext(), noteResult.getTitle() + " " + getString(R.string.added), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        return true;
    }

    /**
     * Lists saved notes whose title matches the clause; startManagingCursor ties the cursor to
     * this activity's lifecycle so it is closed with it.
     */
    void searchBookInBase (String clause) {
        Cursor cursor = mDbHelper.searchWithTitle(clause);
        startManagingCursor(cursor);
        ViewBinder books = new ViewBinder(this, cursor);
        list.setAdapter(books);
    }

    /**
     * The one-element array lets the inner runnable set a result the method can read. A fetch that
     * throws leaves the slot null, so the loop waits its full time and null is returned.
     */
    private OembedResult.Oembed fetchOembedData() {
        final OembedResult.Oembed[] allinfo = new OembedResult.Oembed[1];

        mainAsync.execute(new Runnable() {
            @Override
            public void run() {
                OembedResult result = new OembedResult();
                try {
                    allinfo[0] = result.fetch(oembedurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Wait up to about 8 seconds for the background fetch
        int count = 0;
        while (allinfo[0] == null) {
            count++;
            SystemClock.sleep(500);
            if (count > 15) {
                break;
            }
        }
        return allinfo[0];
    }

    private BufferedReader fetchOmdbData(final String imdb_id) {
        final BufferedReader[] reader = new BufferedReader[1];
        mainAsync.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://omdbapi.com/?i=" + imdb_id + "&apikey=YOUR_OMDB_API_KEY");
                    URLConnection connection = url.openConnection();
                    // Only the connect time is bounded here; no read timeout is set.
                    connection.setConnectTimeout(15000);
                    // Only the reader is handed back; the caller reads the body on its own thread.
                    reader[0] = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each pass adds one and sleeps 500 ms, and the break fires when count reaches 16, so
        // giving up takes 16 × 500 = 8000 ms. Null is returned then even if the runnable sets the
        // slot afterwards.
        int count = 0;
        while (reader[0] == null) {
            count++;
            SystemClock.sleep(500);
            if (count > 15) {
                break;
            }
        }
        return reader[0];
    }

    private BufferedReader fetchKinopoiskData(final String kinopoisk_id) {
        final BufferedReader[] reader = new BufferedReader[1];
        mainAsync.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same fetch as fetchOmdbData, against the Kinopoisk film endpoint keyed by
                    // the given id.
                    URL url = new URL("https://api.kinopoisk.cf/getFilm?filmID=" + kinopoisk_id);
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(15000);
                    reader[0] = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same 8000 ms poll as fetchOmdbData.
        int count = 0;
        while (reader[0] == null) {
            count++;
            SystemClock.sleep(500);
            if (count > 15) {
                break;
            }
        }
        return reader[0];
    }

}
