package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;

import kava.mymedia.adapter.NotesDbAdapter;

import com.nbsp.materialfilepicker.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImdbImportTest {

    /**
     * Picks the file in the picker as a user would, going into each folder on its path, and hands
     * the result back to the screen that asked.
     */
    static void pick(Activity screen, String... path) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int step = 0; step < path.length; step++) {
            String name = path[step] + (step < path.length - 1 ? "/" : "");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).equals(name)) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
        }
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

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
        for (int round = 0; round < 2; round++) {
            ShadowToast.reset();
            main.fragmentSelected(17);
            pick(main, "ratings.csv");
            TestSupport.waitFor(() -> main.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(2, db.fetchRecordsBySourcetype("omdb").getCount());
        }
        Cursor harbour = db.fetchNoteWithImdbId("tt0100001");
        assertEquals(8.0, harbour.getDouble(harbour.getColumnIndex("userrate")), 0.0);
        assertEquals("2", harbour.getString(harbour.getColumnIndex("category")));
        assertEquals("3", db.fetchNoteWithImdbId("tt0100003").getString(harbour.getColumnIndex("category")));
        String cover = harbour.getString(harbour.getColumnIndex("coverurl"));
        TestSupport.waitFor(() -> new File(cover).length() > 0);
    }
}
