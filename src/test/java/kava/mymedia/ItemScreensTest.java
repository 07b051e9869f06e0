/*
 * Drives the item detail screens through MainActivity_. Each test inserts a row with createNote,
 * points BaseFragment.item_id at it and selects a screen: 18 for a book, 19 for a serial, 26 for a
 * YouTube link. It then fires toolbar menu actions and clicks and checks the database, the started
 * intents, the clipboard and the visible texts. Each helper calls TestSupport.idle after acting
 * and before anything is asserted.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.NumberPicker;

import androidx.appcompat.widget.Toolbar;

import com.himangi.imagepreview.ImagePreviewActivity;

import java.io.File;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.BaseFragment;
import kava.mymedia.fragments.BookSeries_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ItemScreensTest {

    private MainActivity_ main;
    private NotesDbAdapter db;

    @Before
    public void start() throws Exception {
        StubServer.start();
        main = TestSupport.startMain();
        db = new NotesDbAdapter(main).open();
    }

    private void open(long id, int screen) {
        // item_id is a static field that the screen reads when it opens, so it has to be set
        // before fragmentSelected.
        BaseFragment.item_id = String.valueOf(id);
        main.fragmentSelected(screen);
        TestSupport.idle();
    }

    private void menu(int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
    }

    /**
     * Share and read actions start a chooser, and the intent the user would pick travels inside
     * its EXTRA_INTENT, so this unwraps it.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void bookScreenReadsMarksSharesCopiesSeriesAndDeletes() throws Exception {
        // Category "1" is the books list; 410001 is the id that the read action later finds as
        // 410001.zip in booksfolder.
        long id = db.createNote("1", "2026", "", "The Garden of Stones", "Vera Lind", "2000", "4", "", "A quiet tale.", "", "410001",
                "", "", "0", "litres", "https://www.litres.ru/410001/", "https://www.litres.ru/410001/&lfrom=1", "", 0.0, "5001",
                "Garden Cycle", "1", 0, 0, 0, "");
        // The book and cover files are empty and only need to exist; the delete step at the end
        // expects both to be gone.
        File book = new File(MainActivity.booksfolder + "410001.zip");
        book.createNewFile();
        File cover = new File(MainActivity.coverfolder + id + ".jpg");
        cover.createNewFile();
        db.updateNoteCover(id, cover.getPath());
        open(id, 18);
        assertTrue(TestSupport.texts(main.findViewById(R.id.container)).contains("The Garden of Stones"));

        menu(R.id.read);
        Intent read = chosen();
        // The book is handed out as a content URI rather than a raw file path, typed as a zip
        // archive.
        assertEquals("content", read.getData().getScheme());
        assertTrue(read.getData().getPath().endsWith("410001.zip"));
        assertEquals("application/zip", read.getType());

        menu(R.id.readed);
        // Marking a book as read sets status to "1".
        assertEquals("1", db.fetchNoteWithRowId(id).getString(db.fetchNoteWithRowId(id).getColumnIndex("status")));

        menu(R.id.shareItem);
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("\"The Garden of Stones\" - Vera Lind"));
        menu(R.id.copyOnClipboard);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the second link, the one with &lfrom, on the clipboard, not the plain page
        // link.
        assertEquals("https://www.litres.ru/410001/&lfrom=1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(R.id.openInBrowser);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.avatar).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        // Tapping the avatar opens the image preview, with the stored cover path as the first
        // image.
        assertEquals(cover.getPath(), preview.getStringArrayListExtra(ImagePreviewActivity.IMAGE_LIST).get(0));

        main.findViewById(R.id.numberInfo).performClick();
        // The series list fills asynchronously, so the wait covers both the switch to BookSeries_
        // and three rows arriving.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BookSeries_
                && main.findViewById(R.id.list_litres) != null && ((android.widget.ListView) main.findViewById(R.id.list_litres)).getCount() == 3);
        main.onBackPressed();
        // Back leaves the series screen, so the book is reopened before it is deleted.
        open(id, 18);

        menu(R.id.deleteItem);
        // Deleting removes the row and also both files from disk.
        assertEquals(0, db.fetchRecordsByCategory("1").getCount());
        assertFalse(cover.exists());
        assertFalse(book.exists());
    }

    @Test
    public void seriesWithoutBooksAndAnEmptyItemIdEndTheirWait() {
        long id = db.createNote("1", "2026", "", "A Lone Book", "Vera Lind", "2001", "4", "", "Alone.", "", "410099",
                "", "", "0", "litres", "", "", "", 0.0, "5999", "Empty Cycle", "1", 0, 0, 0, "");
        open(id, 18);
        main.findViewById(R.id.numberInfo).performClick();
        TestSupport.idle();
        // For a series with no books, the lookup must still close its progress dialog; the wait
        // never ends if the dialog stays open.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // An empty id leaves the screen for the main one instead of showing the last item again.
        open(ListsTest.record(db, "2", "2020", "A Film", 0), 19);
        // It is cleared after screen 19 has shown A Film, so a screen that reused the old item
        // would still have that title to show.
        BaseFragment.item_id = "";
        main.fragmentSelected(19);
        TestSupport.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TestSupport.texts(main.findViewById(R.id.container)).contains("A Film"));
    }

    @Test
    public void serialScreenMarksWatchedRemembersTheEpisodeAndComments() {
        // Category "4" holds serials, which screen 19 displays.
        long id = db.createNote("4", "2026", "Drama", "Star Harbour Nights", "", "2004", "8.1", "Anna Lee", "Secrets.",
                "tt0100002", "", "", "series", "0", "omdb", "", "https://www.imdb.com/title/tt0100002/", "", 0.0, "", "", "",
                0, 0, 0, "");
        open(id, 19);

        menu(R.id.watched);
        Cursor row = db.fetchNoteWithRowId(id);
        assertEquals("1", row.getString(row.getColumnIndex("status")));

        main.findViewById(R.id.watchedFor).performClick();
        // The episode dialog is an androidx AlertDialog, while the comment dialog below is a
        // platform one, so each cast matches what that screen builds.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.min_picker)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.max_picker)).setValue(5);
        // The positive button stores the two picker values as watchedseason and watchedseries.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        row = db.fetchNoteWithRowId(id);
        assertEquals(2, row.getInt(row.getColumnIndex("watchedseason")));
        assertEquals(5, row.getInt(row.getColumnIndex("watchedseries")));

        menu(R.id.commentItem);
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) comment.findViewById(R.id.commentBodyDialog)).setText("Gripping");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The saved comment appears on the open screen at once, without the screen being reopened.
        assertTrue(TestSupport.texts(main.findViewById(R.id.container)).contains("Gripping"));

        menu(R.id.shareItem);
        // A serial's share text carries its IMDb page link, the seventeenth createNote argument.
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).contains("https://www.imdb.com/title/tt0100002/"));
    }

    @Test
    public void youtubeLinkScreenCuesTheVideo() {
        // A link record keeps its video URL in the fifteenth argument, the slot that ListsTest
        // calls sourcetype.
        long id = db.createNote("6", "2026", "", "Harbour at Dawn", "SeaChannel", "", "", "", "", "", "", "", "youtube", "0",
                "https://www.youtube.com/watch?v=abcDEF12345", "", "", "", 0.0, "", "", "", 0, 0, 0, "");
        open(id, 26);
        // The screen takes the v parameter, abcDEF12345, out of the URL and shows it as the video
        // id.
        assertTrue(TestSupport.texts(main.findViewById(R.id.container)).contains("YouTube: abcDEF12345"));

        menu(R.id.deleteItem);
        assertEquals(0, db.fetchRecordsByCategory("6").getCount());
    }
}
