/*
 * Tests of the OMDb section (number 13) against the stub server: a title search with paging,
 * saving a result with its cover, a fresh search, query encoding, search by id, opening and saving
 * an item, and the error for an unknown title. Before each test the stub is started, the main
 * screen is opened and the section is shown. Results arrive in the background, so each check waits
 * for the expected row count or toast.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.OmdbItem_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OmdbTest {

    private MainActivity_ main;

    @Before
    public void start() throws Exception {
        StubServer.start();
        main = TestSupport.startMain();
        main.fragmentSelected(13);
        TestSupport.idle();
    }

    /**
     * Fills the search field, presses search and returns the results list at once without waiting;
     * callers wait for the count they expect. The tests keep using the list returned by the first
     * search, so they expect the same list view to stay on screen.
     */
    private ListView search(String query) {
        ((EditText) main.findViewById(R.id.search)).setText(query);
        main.findViewById(R.id.searchButton).performClick();
        ListView list = main.findViewById(R.id.listOmdb);
        return list;
    }

    @Test
    public void titleSearchPagesAndSavesWithCover() {
        ListView list = search("star");
        // The first page of "star" has 10 rows and the next page has 3.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.next, 0);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        TestSupport.idle();

        Cursor saved = new NotesDbAdapter(main).open().fetchRecordsByTodoAndCategory(1, "0");
        assertEquals(1, saved.getCount());
        String cover = saved.getString(saved.getColumnIndex("coverurl"));
        // The cover is written after the record, so the test waits for the file to have content.
        TestSupport.waitFor(() -> new File(cover).length() > 0);

        // A new title is asked for from its first page, not the page the last one was left on.
        search("orchard");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // The query is sent whole: an ampersand in it ends no parameter.
        search("harbour & sons");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && TestSupport.texts(list).contains("Harbour & Sons"));
    }

    @Test
    public void idSearchOpensTheItemWhichSavesAndUnknownTitleSaysSo() {
        ListView list = search("tt0100003");
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The id search gives one row, and opening it shows the OmdbItem_ screen, whose download
        // menu item and dialog item 0 save it in category "3".
        list.performItemClick(null, 0, 0);
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OmdbItem_);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.downloadItem, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestSupport.idle();
        Cursor saved = new NotesDbAdapter(main).open().fetchNoteWithImdbId("tt0100003");
        assertEquals("3", saved.getString(saved.getColumnIndex("category")));
        String cover = saved.getString(saved.getColumnIndex("coverurl"));
        TestSupport.waitFor(() -> new File(cover).length() > 0);
        // Going back leaves the item screen, so the search field is on screen for the next query.
        main.onBackPressed();
        TestSupport.idle();

        // Old toasts are cleared so that only the unknown title's reply can end the wait.
        ShadowToast.reset();
        search("nosuchtitle");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
