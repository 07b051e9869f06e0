/*
 * Robolectric tests that drive the Litres screens against the stub server: sign-in, sign-up and
 * password recovery, the registration form, the account screen, the book lists, search paging, and
 * saving, downloading and buying from the book screen, plus parsing of a catalogue XML file. Each
 * test starts with the stub running and the static session id in BaseFragment empty, so a test has
 * a session only if it calls signIn or stores one itself. Most UI tests open MainActivity_ through
 * TestSupport.startMain and pick a section by number with fragmentSelected. They then wait for the
 * view or toast that the background request produces. Names, balances and row counts checked here
 * are what the stub's replies lead to.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.fragments.BaseFragment;
import kava.mymedia.fragments.BookLitres_;
import kava.mymedia.fragments.LitresAccount_;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.RegOnLitresActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LitresTest {

    @Before
    public void start() throws Exception {
        // The stub must be listening before any screen sends a request, so it is started ahead of
        // every test.
        StubServer.start();
        // The session id is a static field, so it is reset here so that no test inherits a session
        // from another.
        BaseFragment.sid = "";
    }

    private static void type(Activity activity, String hint, String text) {
        // Finds the field by its hint anywhere in the activity's view tree, so fields can be
        // reached without view ids.
        TestSupport.find(activity.getWindow().getDecorView(), EditText.class, hint).setText(text);
    }

    private static void click(Activity activity, String text) {
        // Finds the button by its label and runs the looper after the click, so the click's posted
        // work has finished before the caller asserts.
        TestSupport.find(activity.getWindow().getDecorView(), Button.class, text).performClick();
        TestSupport.idle();
    }

    private static void signIn() {
        // Writes the same Sid, Login and Password that a real sign-in stores (the first test
        // checks that Sid), so tests can start signed in without the auth screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit()
                .putString("Sid", "sid100001").putString("Login", "reader").putString("Password", "secret").apply();
        // Fragments also read the session from the static field, so both the stored preferences
        // and the field have to be set.
        BaseFragment.sid = "sid100001";
    }

    private static Fragment current(MainActivity_ main) {
        // Returns the fragment now shown in the main container, which is how tests check where a
        // navigation landed.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView waitForList(MainActivity_ main, int id, int count) {
        // Waits for the list to exist, have an adapter and hold exactly count rows. Because the
        // count must match exactly, a list still showing an older page keeps the wait going.
        TestSupport.waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter() != null
                && ((ListView) main.findViewById(id)).getAdapter().getCount() == count);
        return main.findViewById(id);
    }

    @Test
    public void signInRefusesWrongPasswordAndKeepsTheAccount() {
        LitresAuthActivity auth = Robolectric.buildActivity(LitresAuthActivity.class).setup().get();
        type(auth, "Login", "reader");
        type(auth, "Password", "wrong");
        click(auth, "Login");
        // A wrong password only shows the auth error toast and leaves the activity open, so the
        // same screen takes the second try.
        assertEquals(auth.getString(R.string.dialog_auth_error), ShadowToast.getTextOfLatestToast());

        type(auth, "Password", "secret");
        click(auth, "Login");
        // With the right password the screen finishes on its own and leaves the session and the
        // balance string in CommonPrefs.
        assertTrue(auth.isFinishing());
        assertEquals("sid100001", auth.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("Sid", ""));
        assertEquals("12.50", auth.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("balance", ""));
    }

    @Test
    public void signUpAndPasswordRecovery() {
        LitresAuthActivity auth = Robolectric.buildActivity(LitresAuthActivity.class).setup().get();
        // The first click brings up the Email field filled in below, and the later clicks send
        // that address.
        click(auth, "Forgot Password");
        type(auth, "Email", "nobody@example.org");
        click(auth, "Forgot Password");
        // An unknown address and a registered one give different toasts, so both replies are
        // checked.
        assertEquals(auth.getString(R.string.restore_password_user_not_registred), ShadowToast.getTextOfLatestToast());
        type(auth, "Email", "reader@example.org");
        click(auth, "Forgot Password");
        assertEquals(auth.getString(R.string.restore_password_ok), ShadowToast.getTextOfLatestToast());

        // As with recovery, the first click on Sign up switches the screen to the form, and every
        // field is filled before sending.
        click(auth, "Sign up");
        for (String hint : new String[] {"Name", "Last name", "Screen name", "Email", "Phone"}) {
            type(auth, hint, "x");
        }
        type(auth, "Login", "reader");
        type(auth, "Password", "pw");
        click(auth, "Sign up");
        // The taken-login message is compared as a literal, not as a string resource.
        assertEquals("This login is taken", ShadowToast.getTextOfLatestToast());
        type(auth, "Login", "newreader");
        click(auth, "Sign up");
        assertTrue(auth.isFinishing());
    }

    @Test
    public void registrationScreenSendsTheForm() {
        RegOnLitresActivity_ reg = Robolectric.buildActivity(RegOnLitresActivity_.class).setup().get();
        ((EditText) reg.findViewById(R.id.reg_login)).setText("reader");
        ((EditText) reg.findViewById(R.id.reg_password)).setText("pw");
        // The gender option is picked before sending, so the form goes out with it set.
        reg.findViewById(R.id.reg_female).performClick();
        reg.findViewById(R.id.button_reg_on_litres).performClick();
        TestSupport.idle();
        // The taken login "reader" is refused with a toast and the screen stays open; the second
        // send with "another" then finishes it.
        assertEquals("This login is taken", ShadowToast.getTextOfLatestToast());

        ((EditText) reg.findViewById(R.id.reg_login)).setText("another");
        reg.findViewById(R.id.button_reg_on_litres).performClick();
        TestSupport.idle();
        assertTrue(reg.isFinishing());
    }

    @Test
    public void accountRefreshesAndLogsOut() {
        signIn();
        MainActivity_ main = TestSupport.startMain();
        // Section 6 is the account screen, as the next assertion checks.
        main.fragmentSelected(6);
        TestSupport.idle();
        assertTrue(current(main) instanceof LitresAccount_);
        main.findViewById(R.id.refresh).performClick();
        // The name shows up only after the refresh request returns, so this waits instead of just
        // running the looper.
        TestSupport.waitFor(() -> TestSupport.texts(current(main).getView()).contains("Lena Orlova"));
        assertTrue(TestSupport.texts(current(main).getView()).contains("12.50"));

        main.findViewById(R.id.exit).performClick();
        TestSupport.idle();
        // The default "x" means a missing key fails the check; only an explicit empty Sid after
        // exit passes.
        assertEquals("", main.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("Sid", "x"));
    }

    @Test
    public void myBooksAndHotBooks() {
        signIn();
        MainActivity_ main = TestSupport.startMain();
        // Section 7 lists the signed-in reader's own books (one row), and section 9 further down
        // holds the hot books list (13 rows).
        main.fragmentSelected(7);
        ListView mine = waitForList(main, R.id.my_list_litres, 1);
        assertTrue(TestSupport.texts(mine).contains("The Garden of Letters"));

        main.fragmentSelected(9);
        waitForList(main, R.id.rec_list_litres, 13);
    }

    @Test
    public void searchPagesAndTheBookScreenSavesDownloadsAndBuys() throws Exception {
        signIn();
        MainActivity_ main = TestSupport.startMain();
        main.fragmentSelected(8);
        TestSupport.idle();
        ((EditText) main.findViewById(R.id.search)).setText("garden");
        main.findViewById(R.id.searchButton).performClick();
        // The first page of results for "garden" holds 20 rows. The steps below go 20, then a
        // failed next, then 2 rows on the next page, then 20 again on the previous page.
        ListView list = waitForList(main, R.id.list_litres, 20);
        // A page that fails to load says so and keeps the page on screen for the next try.
        String port = System.getProperty(StubServer.PORT_SETTING);
        // Port 0 binds a free port that is released when the try ends, so the next page request is
        // sent to a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StubServer.PORT_SETTING, String.valueOf(closed.getLocalPort()));
        }
        // Clearing old toasts ensures the awaited error toast comes from this failed request.
        ShadowToast.reset();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.next, 0);
        TestSupport.waitFor(() -> main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // With the real port back, the same next action loads page two (2 rows), which shows that
        // the failed try did not move the page on.
        System.setProperty(StubServer.PORT_SETTING, port);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.next, 0);
        waitForList(main, R.id.list_litres, 2);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.previous, 0);
        waitForList(main, R.id.list_litres, 20);

        // Book 2 has a cite in its annotation: saved once, it is found as saved the second time.
        for (int round = 0; round < 2; round++) {
            // Long-clicking the second row (position 1) and picking dialog item 0 saves the book;
            // the second round gets the already_saved toast.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            TestSupport.idle();
        }
        assertTrue(ShadowToast.showedToast(main.getString(R.string.already_saved)));
        NotesDbAdapter db = new NotesDbAdapter(main).open();
        // Saving twice still leaves only one record in category "1".
        assertEquals(1, db.fetchRecordsByCategory("1").getCount());

        // Opening row 0 shows the book screen, and its download button writes 410001.zip and adds
        // a second category "1" record.
        list.performItemClick(null, 0, 0);
        TestSupport.idle();
        assertTrue(current(main) instanceof BookLitres_);
        main.findViewById(R.id.downloadFragment).performClick();
        TestSupport.idle();
        assertTrue(new File(MainActivity.fragmentsfolder + "410001.zip").length() > 0);
        assertEquals(2, db.fetchRecordsByCategory("1").getCount());

        main.findViewById(R.id.buyBook).performClick();
        // With the signed-in session, buying this book is answered with the need_money toast.
        TestSupport.waitFor(() -> main.getString(R.string.need_money).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void purchaseWithAnExpiredSessionAsksToSignInAgain() {
        // The expired session goes only into the preferences; BaseFragment.sid stays empty from
        // start().
        RuntimeEnvironment.getApplication().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit()
                .putString("Sid", "expired").apply();
        MainActivity_ main = TestSupport.startMain();
        main.fragmentSelected(9);
        ListView hot = waitForList(main, R.id.rec_list_litres, 13);
        hot.performItemClick(null, 0, 0);
        TestSupport.idle();
        main.findViewById(R.id.buyBook).performClick();
        // Buying with a session the stub rejects asks the reader to sign in again, and nothing is
        // saved in category "1".
        TestSupport.waitFor(() -> main.getString(R.string.auth_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new NotesDbAdapter(main).open().fetchRecordsByCategory("1").getCount());
    }

    @Test
    public void booksWithoutTheirOptionalDescriptionsReadAsEmpty() throws Exception {
        File xml = File.createTempFile("books", ".xml");
        // Two books with no text fields: one has only hub_id, and the other has a text_description
        // that holds just a hidden element.
        Files.write(xml.toPath(), ("<catalit-fb2-books pages=\"1\" records=\"2\"><fb2-book hub_id=\"1\"/>"
                + "<fb2-book hub_id=\"2\"><text_description><hidden/></text_description></fb2-book></catalit-fb2-books>").getBytes());
        List<BookResultLitres.Book> books = new BookResultLitres().fetch(xml.toURI().toURL()).getBooks();
        for (BookResultLitres.Book book : books) {
            // A null getter would add "null" to the joined string, so equality with "" proves that
            // each of the four values is an empty string.
            assertEquals("", book.getBookTitle() + book.getAnnotation() + book.getAuthorName() + book.getSrcUrl());
            assertTrue(book.toString().contains("title=''"));
        }
        // The temp file is removed by hand, since createTempFile does not schedule deletion.
        xml.delete();
    }

    @Test
    public void ownedBookIsDownloadedAndReviewsAndSeriesShow() {
        signIn();
        MainActivity_ main = TestSupport.startMain();
        main.fragmentSelected(7);
        ListView mine = waitForList(main, R.id.my_list_litres, 1);
        mine.performItemClick(null, 0, 0);
        TestSupport.idle();
        // For a book the reader owns, the buy button downloads it into booksfolder as 410003.zip
        // and shows the saved toast.
        main.findViewById(R.id.buyBook).performClick();
        TestSupport.waitFor(() -> new File(MainActivity.booksfolder + "410003.zip").length() > 0
                && main.getString(R.string.saved).equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.litresRecenses).performClick();
        // The reviews screen lists this book's 3 reviews in the standard list.
        ListView reviews = waitForList(main, android.R.id.list, 3);
        assertTrue(TestSupport.texts(reviews).contains("I liked book 3."));
        // The row of a review without login, date and caption, reused for one that has them.
        View reused = reviews.getAdapter().getView(0, reviews.getAdapter().getView(2, null, reviews), reviews);
        // Row 2 is built with no view to reuse and is then passed in as the view to reuse for row
        // 0, so row 0's login, date and caption must all be written into it.
        assertTrue(TestSupport.texts(reused).containsAll(Arrays.asList("reader1", "2020-03-03 10:00:00", "Lovely")));
        // Going back returns to the book screen, whose series button then opens a 3-row list.
        main.onBackPressed();
        TestSupport.idle();

        main.findViewById(R.id.numberInfo).performClick();
        TestSupport.idle();
        waitForList(main, R.id.list_litres, 3);
    }
}
