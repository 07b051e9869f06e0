/*
 * Tests of the settings actions that reach the stub server: refreshing saved records from Litres,
 * OMDb and Kinopoisk, and uploading a backup to Google Drive. Records are inserted with a source
 * type and an external id, and each gets the cover path coverfolder + id + ".jpg" before an
 * update, so the updates must fill those files. Every action is started through its preference's
 * click listener and must end with the success toast.
 */
package kava.mymedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;

import java.io.File;
import java.nio.file.Files;

import kava.mymedia.adapter.NotesDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSettingsTest {

    private NotesDbAdapter db;
    private SettingsActivity_ settings;

    @Before
    public void start() throws Exception {
        StubServer.start();
        TestSupport.startMain();
        db = new NotesDbAdapter(org.robolectric.RuntimeEnvironment.getApplication()).open();
        settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
    }

    private void click(String key) {
        // Calls the preference's click listener directly, clears old toasts, waits for any new
        // toast and requires it to be the success message.
        Preference preference = settings.findPreference(key);
        ShadowToast.reset();
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    private long record(String sourcetype, String title, String imdbid, String hubid) {
        // Category "1", year "2026" and source type are fixed per call; imdbid and hubid carry the
        // external id that the matching service is asked about.
        long id = db.createNote("1", "2026", "", title, "", "", "0", "", "", imdbid, hubid, "", "", "0", sourcetype,
                "", "", "", 0.0, "", "", "", 0, 0, 0, "");
        // The cover path is set ahead of time, so the updates' downloads land in files that the
        // test can check by id.
        db.updateNoteCover(id, MainActivity.coverfolder + id + ".jpg");
        return id;
    }

    private Cursor row(long id) {
        return db.fetchNoteWithRowId(id);
    }

    @Test
    public void updatesRefreshRecordsAndCovers() {
        long book = record("litres", "old title", "", "410002");
        long film = record("omdb", "Star Harbour", "tt0100001", "");
        // An id the service doesn't know answers with an error body and no rating.
        record("omdb", "Lost Film", "tt0999999", "");
        // The Kinopoisk record carries its numeric id in the imdbid argument.
        long kino = record("kinopoisk", "Звёздная гавань", "301", "");

        click("litres_update");
        // The Litres update replaced "old title" with the title the stub gives for hub id 410002.
        assertEquals("The Garden of Clocks", row(book).getString(row(book).getColumnIndex("title")));
        click("imdb_update");
        // The OMDb update wrote the rating 7.4, and the record with the unknown id did not stop it
        // from reporting success.
        assertEquals("7.4", row(film).getString(row(film).getColumnIndex("exrating")));
        click("kinopoisk_update");
        for (long id : new long[] {book, film, kino}) {
            // The check runs after all three updates, so each source has to have written its
            // record's cover.
            assertEquals(true, new File(MainActivity.coverfolder + id + ".jpg").length() > 0);
        }
    }

    @Test
    public void googleDriveBackupUploadsTheZip() throws Exception {
        // A Google account and a token for the Drive scope are put into the shadow AccountManager.
        Account account = new Account("reader@gmail.com", "com.google");
        shadowOf(AccountManager.get(settings)).addAccount(account);
        AccountManager.get(settings).setAuthToken(account, GoogleDriveActivity.SCOPE, "token");
        Preference drive = settings.findPreference("google_drive");
        drive.getOnPreferenceClickListener().onPreferenceClick(drive);
        // Other activities, such as the storage prompt, may stand before the upload in the queue.
        Intent[] started = new Intent[1];
        // Started intents are taken from the queue one by one until the Drive upload shows up; the
        // one-slot array lets the lambda hand that intent back.
        TestSupport.waitFor(() -> (started[0] = shadowOf(settings).getNextStartedActivity()) != null
                && new ComponentName(settings, GoogleDriveActivity_.class).equals(started[0].getComponent()));
        Intent upload = started[0];
        // The upload intent names the local zip file in its backup_file extra.
        File zip = new File(upload.getStringExtra("backup_file"));

        ShadowToast.reset();
        GoogleDriveActivity_ activity = Robolectric.buildActivity(GoogleDriveActivity_.class, upload).setup().get();
        // Building the activity from that intent runs the upload, and the activity finishes when
        // it is done.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(settings.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // The stub keeps uploads under the zip's own name, and its bytes must equal the local
        // file.
        assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(StubServer.UPLOADS, zip.getName()).toPath()));
    }
}
