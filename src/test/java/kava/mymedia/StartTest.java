/*
 * Checks the app's start. The splash screen shows the version and then hands over to the main
 * screen. The main screen creates the cover folder and lists its drawer entries. Its first section
 * shows a placeholder while no book is saved, and the book list once one is.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.Books_;
import kava.mymedia.fragments.Placeholder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsVersionAndHandsOverToMainScreen() {
        MainSplashScreen_ splash = Robolectric.buildActivity(MainSplashScreen_.class).setup().get();

        assertEquals("1.0 (1)", ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
        // The splash finishes on its own after background work, so the test waits in real time.
        // Only then does getNextStartedActivity hold the intent the splash started.
        TestSupport.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerListsItemsAndBooksShowPlaceholderThenTheSavedBook() {
        // Storage is set first because MainActivity.coverfolder is built from the external storage
        // path.
        TestSupport.storage();
        File covers = new File(MainActivity.coverfolder);
        // listFiles() is only called on an existing folder, since it gives null otherwise.
        // Clearing and removing the folder lets the check below prove that starting the main
        // screen creates it again.
        for (File file : covers.exists() ? covers.listFiles() : new File[0]) {
            file.delete();
        }
        covers.delete();
        MainActivity_ main = TestSupport.startMain();
        assertTrue(covers.isDirectory());
        List<String> texts = TestSupport.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Books to read"));
        assertTrue(texts.toString(), texts.contains("Serials"));

        // Drawer position 0 is the books section. idle() runs the pending fragment transaction
        // before the container is checked.
        main.fragmentSelected(0);
        TestSupport.idle();
        assertTrue(current(main) instanceof Placeholder);

        NotesDbAdapter db = new NotesDbAdapter(main).open();
        // The book is written straight into the database, not through the app's screens, so the
        // activity learns of it only when the drawer is updated below.
        db.createNote("1", "2026-12-17", "", "Fathers and Sons", "Ivan Turgenev", "1862", "", "", "A novel", "", "", "", "",
                "0", "file", "", "", "", 0.0, "", "", "", 0, 0, 0, "");
        // The drawer has to be refreshed before selecting again, or the section still sees no
        // books and would show the placeholder.
        main.drawerUpdate();
        main.fragmentSelected(0);
        TestSupport.idle();
        assertTrue(current(main) instanceof Books_);
        assertTrue(TestSupport.texts(current(main).getView()).contains("Fathers and Sons"));
    }

    /**
     * Returns whichever fragment currently fills the main container, so it reflects the last
     * selection.
     */
    private static Fragment current(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
