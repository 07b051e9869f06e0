/*
 * Tests of the local settings: language and theme, version and folder-size summaries, opening the
 * covers folder, clearing data, local backup and restore including a broken archive, and the
 * scheduled backup alarm with its receiver. Each test starts the main screen, opens the database,
 * builds SettingsActivity_ and empties the backup folder, so counts of zip files there are exact.
 * After each test the default locale is set back to US. Preferences are clicked through their
 * listeners, and background results are awaited through toasts.
 */
package kava.mymedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.notify.Receiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private NotesDbAdapter db;
    private SettingsActivity_ settings;

    @Before
    public void start() {
        TestSupport.startMain();
        db = new NotesDbAdapter(RuntimeEnvironment.getApplication()).open();
        settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        // listFiles returns null when the folder does not exist yet, which is treated as empty.
        File[] backups = new File(MainActivity.backupfolder).listFiles();
        for (File backup : backups == null ? new File[0] : backups) {
            backup.delete();
        }
    }

    @After
    public void english() {
        // Puts the JVM default locale back to US after every test, so the next test starts in
        // English whatever this one changed.
        Locale.setDefault(Locale.US);
    }

    private void click(String key) {
        // Calls the click listener directly and only runs the looper; it neither waits for nor
        // checks a toast.
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        TestSupport.idle();
    }

    private void clickAndWait(String key) {
        // Clears old toasts first, so only the toast from this action can end the wait.
        ShadowToast.reset();
        click(key);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    private Intent started(android.app.Activity activity) {
        // Takes the next started intent off the shadow's queue, so each call sees a newer start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void languageAndThemeChangeTheScreens() {
        int preferences = settings.getPreferenceScreen().getPreferenceCount();
        // Switching to Russian restarts with "data" set to 1 and keeps the same number of
        // preferences, so the screen is not filled twice; a new main screen then shows the Russian
        // label.
        click("rus_language");
        assertEquals(1, started(settings).getIntExtra("data", 0));
        assertEquals(preferences, settings.getPreferenceScreen().getPreferenceCount());
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertTrue(TestSupport.texts(main.getWindow().getDecorView()).contains("Книги"));
        click("en_language");
        assertEquals("en", settings.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("Language", ""));

        click("dark_theme");
        // The dark theme restarts the same way, stores the flag and makes a new main screen
        // resolve the like icon to its dark drawable.
        assertEquals(1, started(settings).getIntExtra("data", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("dark_theme", false));
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TypedArray icons = main.getTheme().obtainStyledAttributes(new int[] {R.attr.like});
        assertEquals(R.drawable.ic_like_dark, icons.getResourceId(0, 0));
    }

    @Test
    public void versionFolderSizesOpenFolderAndClearData() throws Exception {
        assertEquals("1.0 (1)", settings.findPreference("version").getSummary());
        long id = ListsTest.record(db, "2", "2020", "A Film", 0);
        try (FileOutputStream cover = new FileOutputStream(MainActivity.coverfolder + id + ".jpg")) {
            // Two files of 1 MiB each, one in a subfolder. Their 2 × 1048576 bytes give the
            // summary "2.00Mb", so the size counts nested folders too.
            cover.write(new byte[1024 * 1024]);
        }
        File nested = new File(MainActivity.coverfolder + "nested/a.jpg");
        nested.getParentFile().mkdirs();
        try (FileOutputStream cover = new FileOutputStream(nested)) {
            cover.write(new byte[1024 * 1024]);
        }
        settings.updateInfo();
        TestSupport.idle();
        assertEquals("2.00Mb", settings.findPreference("pictures").getSummary());
        // The nested file is removed, so only the record's own cover remains for the clear-data
        // check.
        nested.delete();

        click("pictures");
        // The folder is opened through a chooser whose wrapped intent carries the covers folder as
        // its data.
        Intent open = started(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MainActivity.coverfolder, open.getData().toString());

        click("clear_data");
        // Clearing data removes the record and its cover file.
        assertEquals(0, db.open().fetchRecordsByCategory("2").getCount());
        assertFalse(new File(MainActivity.coverfolder + id + ".jpg").exists());
    }

    @Test
    public void localBackupAndRestoreBringTheRecordsBack() throws Exception {
        ListsTest.record(db, "2", "2020", "A Film", 0);
        // The backup folder was emptied in start(), so exactly one zip must now exist.
        clickAndWait("backup_sd_card");
        String[] zips = new File(MainActivity.backupfolder).list();
        assertEquals(1, zips.length);
        assertTrue(zips[0].endsWith(".zip"));

        click("clear_data");
        assertEquals(0, db.open().fetchRecordsByCategory("2").getCount());

        click("restore_sd_card");
        ShadowToast.reset();
        // Picking the zip restores the cleared record.
        TestSupport.pick(settings, MainActivity.PACKAGE_NAME + ".backup", zips[0]);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(1, db.open().fetchRecordsByCategory("2").getCount());

        // A broken archive fails before anything is wiped.
        ListsTest.record(db, "2", "2021", "Another Film", 0);
        try (FileOutputStream broken = new FileOutputStream(MainActivity.backupfolder + "broken.zip")) {
            // The broken archive is the first 100 bytes of the good one.
            broken.write(Arrays.copyOf(Files.readAllBytes(new File(MainActivity.backupfolder + zips[0]).toPath()), 100));
        }
        click("restore_sd_card");
        ShadowToast.reset();
        TestSupport.pick(settings, MainActivity.PACKAGE_NAME + ".backup", "broken.zip");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // Both records are still there after the failed restore.
        assertEquals(2, db.open().fetchRecordsByCategory("2").getCount());
    }

    @Test
    public void scheduleSetsTheAlarmAndTheAlarmBacksUpNotifiesAndSetsTheNext() {
        CheckBoxPreference daily = (CheckBoxPreference) settings.findPreference("daily_backup_sd_card");
        // Enabling daily backup makes the interval list usable, and choosing "3" schedules an
        // alarm.
        daily.getOnPreferenceChangeListener().onPreferenceChange(daily, true);
        ListPreference interval = (ListPreference) settings.findPreference("backupListPref");
        assertTrue(interval.isEnabled());
        interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "3");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(6));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // List value "3" leads to an alarm more than 6 days ahead whose intent carries interval 7.
        assertEquals(7, fired.getIntExtra("interval", 0));

        // Running the receiver with that intent makes one backup zip and one notification, and
        // sets the next alarm.
        new Receiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals(1, new File(MainActivity.backupfolder).list().length);
        // The first alarm was taken off by getNextScheduledAlarm, so peek sees the alarm the
        // receiver set; backup_days is stored as 7.
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis() > TimeUnit.DAYS.toMillis(6));
        assertEquals(7, settings.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getInt("backup_days", 0));
    }
}
