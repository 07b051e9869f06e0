/*
 * Checks the list screens and the drawer. Rows are seeded straight into the database, the drawer
 * is refreshed, a screen is selected and the assertions read the visible texts. Screens 0 to 5
 * show categories 1 to 6 and screens 27 and 28 show only to-do rows; an emptied category falls
 * back to Placeholder. The swipe test drives the row menu with real touch events and checks
 * comment, status toggle, share and delete.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.Placeholder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private MainActivity_ main;
    private NotesDbAdapter db;

    @Before
    public void start() {
        main = TestSupport.startMain();
        db = new NotesDbAdapter(main).open();
    }

    /**
     * Package-private so ItemScreensTest can seed rows the same way. The page link is example.org
     * plus the title with spaces turned into underscores, and the cover path is only recorded, not
     * created.
     */
    static long record(NotesDbAdapter db, String category, String date, String title, int todo) {
        long id = db.createNote(category, date, "Drama", title, "An Author", "2001", "7.0", "", "About " + title, "", "410001",
                "", "movie", "0", "omdb", "", "https://example.org/" + id(title), "", 0.0, "", "", "", todo, 0, 0, "");
        // The cover path is built from the row id, so it can only be set after createNote returns
        // it.
        db.updateNoteCover(id, MainActivity.coverfolder + id + ".jpg");
        return id;
    }

    private static String id(String title) {
        return title.replace(' ', '_');
    }

    private List<String> show(int screen) {
        // Refreshes the drawer before switching screens, so its counts include rows added since
        // the last refresh.
        main.drawerUpdate();
        main.fragmentSelected(screen);
        TestSupport.idle();
        return TestSupport.texts(current().getView());
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void eachListShowsItsCategoryNewestFirstAndTheDrawerCountsThem() {
        // Two books with different dates, so the order can be checked: New Book must come first.
        record(db, "1", "2020-01-01 10:00", "Old Book", 1);
        record(db, "1", "2021-01-01 10:00", "New Book", 0);
        String[] titles = {"A Film", "A Cartoon", "A Serial", "A Clip", "A Link"};
        for (int category = 2; category <= 6; category++) {
            // Categories 2 to 6 get one title each, and only the film is marked to-do, which is
            // why screen 28 shows it.
            record(db, String.valueOf(category), "2020-01-01", titles[category - 2], category == 2 ? 1 : 0);
        }

        List<String> books = show(0);
        assertTrue(books.indexOf("New Book") >= 0 && books.indexOf("New Book") < books.indexOf("Old Book"));
        // Screen n shows category n + 1, and no book may appear in any of these lists.
        for (int screen = 1; screen <= 5; screen++) {
            List<String> texts = show(screen);
            assertTrue(texts.toString(), texts.contains(titles[screen - 1]));
            assertFalse(texts.contains("New Book"));
        }
        // Only Old Book is a to-do book; titlesOf drops every text not ending in "Book", so other
        // labels on the screen don't break the equality.
        assertEquals(List.of("Old Book"), titlesOf(show(27)));
        assertTrue(show(28).contains("A Film"));
        List<String> drawer = TestSupport.texts(main.getWindow().getDecorView());
        // The drawer count is the text right after the last "Books" label: two book rows.
        assertEquals("2", drawer.get(drawer.lastIndexOf("Books") + 1));

        // Emptying category 6 makes screen 5 show Placeholder instead of an empty list.
        db.deleteNote(db.fetchNoteWithData("6", "A Link", "About A Link").getLong(0));
        main.drawerUpdate();
        main.fragmentSelected(5);
        TestSupport.idle();
        assertTrue(current() instanceof Placeholder);
    }

    private static List<String> titlesOf(List<String> texts) {
        // Filters the given list in place and returns the same object.
        texts.removeIf(text -> !text.endsWith("Book"));
        return texts;
    }

    /** Swipes the row sideways as a user would and taps the button at the index in its menu. */
    private void swipeAndTap(int row, int index) {
        ListView list = current().getView().findViewById(R.id.listView);
        View child = list.getChildAt(row);
        // Touches the row at its vertical middle, 10 px in from the list's right edge.
        float y = child.getTop() + child.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving 200 px left opens the row's swipe menu; down, move and up share one timeline, 50
        // ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
        // The opened menu is read from the latest popup window, whose children are the menu
        // buttons in order.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(index).performClick();
        TestSupport.idle();
    }

    @Test
    public void swipeMenuCommentsTogglesSharesAndDeletes() throws Exception {
        long id = record(db, "2", "2020-01-01", "A Film", 0);
        File cover = new File(MainActivity.coverfolder + id + ".jpg");
        cover.createNewFile();
        show(1);

        // Button 0 opens the comment dialog; saving a comment with rating 9 also sets status to
        // "1".
        swipeAndTap(0, 0);
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.commRating)).setText("9");
        ((EditText) comment.findViewById(R.id.commentBodyDialog)).setText("Great");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Cursor row = db.fetchNoteWithRowId(id);
        assertEquals("Great", row.getString(row.getColumnIndex("comments")));
        assertEquals(9.0, row.getDouble(row.getColumnIndex("userrate")), 0.0);
        assertEquals("1", row.getString(row.getColumnIndex("status")));

        // Button 1 toggles the row back: status returns to "0" and the row becomes to-do.
        swipeAndTap(0, 1);
        row = db.fetchNoteWithRowId(id);
        assertEquals("0", row.getString(row.getColumnIndex("status")));
        assertEquals(1, row.getInt(row.getColumnIndex("todo")));

        // Button 2 shares, using the record's example.org page link.
        swipeAndTap(0, 2);
        assertShared("A Film", "https://example.org/A_Film");

        // Button 3 deletes the row and its cover file, and the drawer's Films count drops to 0.
        swipeAndTap(0, 3);
        assertEquals(0, db.fetchRecordsByCategory("2").getCount());
        assertFalse(cover.exists());
        List<String> drawer = TestSupport.texts(main.getWindow().getDecorView());
        assertEquals("0", drawer.get(drawer.lastIndexOf("Films") + 1));

        // A link row shares its own link, which link records keep in sourcetype.
        db.createNote("6", "2020-01-01", "", "A Link", "", "", "", "", "", "", "", "", "", "0", "https://youtu.be/abc1",
                "", "", "", 0.0, "", "", "", 0, 0, 0, "");
        show(5);
        // In a link row's menu, share sits at index 1, not at 2 as in the film row.
        swipeAndTap(0, 1);
        assertShared("A Link", "https://youtu.be/abc1");
    }

    /** The text of the share that the chooser was last started with holds the title and the link. */
    private void assertShared(String title, String link) {
        // Unwraps the chooser to reach the share intent inside it.
        Intent shared = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The whole text must match: the shared_video heading, the quoted title, the link and the
        // shared_from_mymedia line, each on its own line.
        assertEquals(main.getString(R.string.shared_video) + "\n\"" + title + "\"\n" + link + "\n"
                + main.getString(R.string.shared_from_mymedia), shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
