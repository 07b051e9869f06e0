/*
 * Robolectric tests of features that need no network: toolbar search suggestions over saved
 * records, FB2 import, the about screen and the share target. Each test starts MainActivity_ and
 * opens a database adapter on it, so records added through ListsTest.record are what the screens
 * read. Sections are opened by number with fragmentSelected, and background work is awaited
 * through toasts or TestSupport.waitFor.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Base64;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileWriter;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.Video_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

    private MainActivity_ main;
    private NotesDbAdapter db;

    @Before
    public void start() {
        main = TestSupport.startMain();
        db = new NotesDbAdapter(main).open();
    }

    @Test
    public void toolbarSearchFindsTitlesWithApostrophesAndOpensTheChosenOne() {
        // One record in category "2" and one in category "1", so the suggestion counts below cover
        // both categories.
        ListsTest.record(db, "2", "2020", "It's a Wonderful Life", 0);
        ListsTest.record(db, "1", "2020", "Fathers and Sons", 0);
        main.fragmentSelected(1);
        TestSupport.idle();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searching).getActionView();
        // Setting the query without submitting only fills the suggestions; the apostrophe query
        // matches exactly one title.
        search.setQuery("it's", false);
        assertEquals(1, search.getSuggestionsAdapter().getCount());
        search.setQuery("author", false);
        // "author" is in neither title yet matches both records, so suggestions match more than
        // the title as ListsTest.record fills the record.
        assertEquals(2, search.getSuggestionsAdapter().getCount());

        search.setQuery("wonderful", false);
        AutoCompleteTextView field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // Picking the first suggestion through the field's own item listener opens the category
        // "2" record on the Video_ screen.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Video_);
        assertTrue(TestSupport.texts(main.findViewById(R.id.container)).contains("It's a Wonderful Life"));
    }

    @Test
    public void fb2ImportSavesTheBookWithItsCoverOnce() throws Exception {
        File fb2 = new File(Environment.getExternalStorageDirectory(), "novel.fb2");
        try (FileWriter writer = new FileWriter(fb2)) {
            // A minimal FB2 with author, title, an annotation paragraph and one base64 binary of 3
            // bytes.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FictionBook><description><title-info>"
                    + "<author><first-name>Ivan</first-name><last-name>Turgenev</last-name></author><book-title>Smoke</book-title>"
                    + "<annotation><p>A novel.</p></annotation></title-info></description>"
                    + "<binary id=\"c\">" + Base64.encodeToString(new byte[] {9, 8, 7}, Base64.NO_WRAP) + "</binary></FictionBook>");
        }
        // Importing the same file twice: the first round reports success, and the second finds the
        // book and reports already_saved.
        for (String expected : new String[] {main.getString(R.string.success), main.getString(R.string.already_saved)}) {
            // Old toasts are cleared each round so the wait stops only on this round's toast.
            ShadowToast.reset();
            main.fragmentSelected(29);
            TestSupport.pick(main, "novel.fb2");
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // The book is found by category "1", its title and its annotation text without the
        // paragraph tag, and exactly one row exists.
        Cursor book = db.fetchNoteWithData("1", "Smoke", "A novel.");
        assertEquals(1, book.getCount());
        // The cover file holds the 3 decoded bytes of the binary.
        assertEquals(3, new File(book.getString(book.getColumnIndex("coverurl"))).length());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        main.fragmentSelected(11);
        // Section 11 only starts AboutActivity, so the test builds that activity from the started
        // intent.
        Intent about = shadowOf(main).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(TestSupport.texts(activity.getWindow().getDecorView()).contains("1.0 (1)"));
    }

    @Test
    public void sharedSubjectListsTheSavedRecordOfItsTitle() {
        ListsTest.record(db, "1", "2020", "Fathers and Sons", 0);
        // The subject is the share prefix followed by a saved title, and the screen lists the one
        // record with that title.
        SharingActivity_ sharing = Robolectric.buildActivity(SharingActivity_.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, main.getString(R.string.share_message1) + " Fathers and Sons")
                .putExtra(Intent.EXTRA_TEXT, "a book")).setup().get();
        ListView list = sharing.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(TestSupport.texts(list).contains("Fathers and Sons"));
    }
}
