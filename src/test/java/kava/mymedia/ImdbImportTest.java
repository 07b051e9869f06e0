/*
 * Checks the IMDb ratings CSV import end to end. The test writes a two-row export to external
 * storage, picks it from screen 17 twice and checks that the second run adds no rows. It then
 * reads back the user rating and the stored category of each title, and waits until the cover file
 * has content.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import kava.mymedia.adapter.NotesDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImdbImportTest {

    @Test
    public void importsTheListWithTheUsersRatingsOnce() throws Exception {
        StubServer.start();
        MainActivity_ main = TestSupport.startMain();
        File csv = new File(Environment.getExternalStorageDirectory(), "ratings.csv");
        try (FileWriter writer = new FileWriter(csv)) {
            writer.write("\"position\",\"const\",\"created\",\"modified\",\"description\",\"Title\",\"Title type\",\"Directors\",\"You rated\",\"IMDb Rating\"\n"
                    + "\"1\",\"tt0100001\",\"2020\",\"2020\",\"\",\"Star Harbour\",\"Feature Film\",\"\",\"8\",\"7.4\"\n"
                    + "\"2\",\"tt0100003\",\"2020\",\"2020\",\"\",\"Star Fox Friends\",\"Feature Film\",\"\",\"6\",\"6.9\"\n");
        }
        NotesDbAdapter db = new NotesDbAdapter(main).open();
        // Two rounds on the same file: a count still at 2 after the second round shows that titles
        // already imported by imdb id are not added again.
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            main.fragmentSelected(17);
            TestSupport.pick(main, "ratings.csv");
            // The import ends asynchronously, so the test waits for the success toast; resetting
            // the toasts each round stops the first round's toast from satisfying the second.
            TestSupport.waitFor(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, db.fetchRecordsBySourcetype("omdb").getCount());
        }
        Cursor harbour = db.fetchNoteWithImdbId("tt0100001");
        assertEquals(8.0, harbour.getDouble(harbour.getColumnIndex("userrate")), 0.0);
        assertEquals("2", harbour.getString(harbour.getColumnIndex("category")));
        assertEquals("3", db.fetchNoteWithImdbId("tt0100003").getString(harbour.getColumnIndex("category")));
        String cover = harbour.getString(harbour.getColumnIndex("coverurl"));
        // The cover path is already stored in the row, but the file only gets its bytes later, so
        // the test polls until its length is above zero.
        TestSupport.waitFor(() -> new File(cover).length() > 0);
    }
}
