/*
 * Checks that links handed to the sharing screen are saved as records. An IMDb title link, whether
 * sent as shared text or opened as a view link, is stored under a category and gets a cover file.
 * A link from each of six video or music sites is stored in category 6 with the provider's type
 * and a cover. Each test first starts StubServer and the main screen, then shares one intent at a
 * time and reads the results back through its own NotesDbAdapter.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import kava.mymedia.adapter.NotesDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class SharingTest {

    private NotesDbAdapter db;

    @Before
    public void start() throws Exception {
        StubServer.start();
        TestSupport.startMain();
        // The adapter is opened on the application context, so it sees the records that the
        // sharing activity writes.
        db = new NotesDbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent. The
     * checks that follow read the database at once, so they rely on the record already being saved
     * when setup() returns.
     */
    private static SharingActivity_ share(Intent intent) {
        return Robolectric.buildActivity(SharingActivity_.class, intent).setup().get();
    }

    /**
     * coverurl holds a local file path. File.length() is 0 both for an empty file and for one not
     * yet written, so this waits until the cover has bytes, within TestSupport.waitFor's 15-second
     * limit.
     */
    private static void waitForCover(Cursor record) {
        String cover = record.getString(record.getColumnIndex("coverurl"));
        TestSupport.waitFor(() -> new File(cover).length() > 0);
    }

    @Test
    public void imdbLinkSavesTheTitleByCategoryWithItsCover() {
        // A share from another app arrives as ACTION_SEND of type text/plain, with the link in
        // EXTRA_TEXT.
        share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.imdb.com/title/tt0100002/"));
        Cursor serial = db.fetchNoteWithImdbId("tt0100002");
        assertEquals("4", serial.getString(serial.getColumnIndex("category")));
        waitForCover(serial);

        // An opened link arrives differently, as ACTION_VIEW with the link as the intent's data,
        // and has to be handled too.
        share(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.imdb.com/title/tt0100003/")));
        // This reads the second column by position rather than by name, so it depends on the
        // column order of fetchNoteWithImdbId.
        assertEquals("3", db.fetchNoteWithImdbId("tt0100003").getString(1));
    }

    @Test
    public void oembedLinkOfEachProviderSavesAnOtherRecord() {
        // Each pair is a link and the type value its saved record is expected to carry.
        String[][] links = {
            {"https://www.youtube.com/watch?v=abcDEF12345", "youtube"}, {"https://www.dailymotion.com/video/x7tgad0", "daily"},
            {"https://www.instagram.com/p/B1xYz2/", "instagram"}, {"https://vimeo.com/76979871", "vimeo"},
            {"https://coub.com/view/1abc2", "coub"}, {"https://soundcloud.com/quietband/evening-song", "soundcloud"}};
        for (String[] link : links) {
            share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link[0]));
        }
        // Exactly six records are expected, one per link; a duplicate save or a leftover record
        // would change the count.
        Cursor others = db.fetchRecordsByCategory("6");
        assertEquals(6, others.getCount());
        // The do-while reads a row before calling moveToNext, so it relies on
        // fetchRecordsByCategory returning its cursor already on the first row.
        do {
            Cursor other = db.fetchNoteWithRowId(others.getLong(0));
            String type = other.getString(other.getColumnIndex("type"));
            // The type is the failure message. anyMatch only checks that the type is one of the
            // six, not that each provider appears once.
            assertTrue(type, java.util.Arrays.stream(links).anyMatch(l -> l[1].equals(type)));
            waitForCover(other);
        } while (others.moveToNext());
    }
}
