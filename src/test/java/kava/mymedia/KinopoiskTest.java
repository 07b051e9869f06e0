/*
 * Exercises the Kinopoisk search screen, number 30. Searching for a known title lists two films.
 * Opening one and choosing a save option stores it with source kinopoisk and a cover file. A
 * search with no hits shows the not-found toast, and the splash appears in place of the list.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.KinopoiskItem_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KinopoiskTest {

    /**
     * Returns the list at once; results arrive later, so callers wait on its adapter.
     */
    private static ListView search(MainActivity_ main, String query) {
        ((EditText) main.findViewById(R.id.search)).setText(query);
        main.findViewById(R.id.searchButton).performClick();
        return main.findViewById(R.id.listKinopoisk);
    }

    /** Searches, opens the film at the position and picks the save option (0 saves, 1 saves to-do). */
    private static void save(MainActivity_ main, int position, int option) {
        ListView list = search(main, "star harbour");
        // The search completes asynchronously, so this waits until the adapter holds both hits
        // before clicking.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, position, position);
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KinopoiskItem_);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.downloadItem, 0);
        // clickOnItem picks from the dialog's item list, so option is an index into that list, not
        // a button.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
        TestSupport.idle();
    }

    @Test
    public void searchOpensTheFilmAndSavesIt() throws Exception {
        StubServer.start();
        MainActivity_ main = TestSupport.startMain();
        main.fragmentSelected(30);
        TestSupport.idle();
        save(main, 0, 0);

        NotesDbAdapter db = new NotesDbAdapter(main).open();
        Cursor saved = db.fetchRecordsBySourcetype("kinopoisk");
        // Exactly one kinopoisk row exists after the first plain save.
        assertEquals(1, saved.getCount());
        String cover = saved.getString(saved.getColumnIndex("coverurl"));
        TestSupport.waitFor(() -> new File(cover).length() > 0);

        // A to-do save of the saved film fails; the next plain save is no to-do.
        save(main, 0, 1);
        main.onBackPressed();
        TestSupport.idle();
        save(main, 1, 0);
        assertEquals(0, db.fetchRecordsByTodoAndCategory(1, "2").getCount());

        ListView list = search(main, "no such film");
        TestSupport.waitFor(() -> main.getString(R.string.notFound).equals(ShadowToast.getTextOfLatestToast()));
        // With no hits the list is hidden and the splash is shown in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.kinopoiskSplash).getVisibility());
    }
}
