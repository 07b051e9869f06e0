/*
 * Builds the settings screen from R.xml.settings and wires most entries to an action: opening
 * media folders, switching language and theme, scheduling periodic backups, writing a zip backup
 * or handing it to GoogleDriveActivity_, restoring from a picked zip, refreshing data through the
 * UpdateInfo bean, and wiping stored data. AndroidAnnotations generates SettingsActivity_, which
 * injects utils and updateInfo and runs @Background methods on a worker thread and @UiThread
 * methods on the main thread. Backup and restore report back through UpdateInfoCallback, whose
 * handlers refresh the folder-size summaries and hide the progress dialog. The static mDbHelper
 * and backupName are shared by onCreate, the backup path and the restore path.
 */
package kava.mymedia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kava.mymedia.adapter.NotesDbAdapter;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

@EActivity
public class SettingsActivity extends PreferenceActivity {
    private ListPreference backup_list_interval;
    private Preference clear_data, backup_sd_card, restore_sd_card, pictures, books, fragments, backups, imdb_update, kinopoisk_update, litres_update;
    private CheckBoxPreference ruslang, enlang, dark, light, daily_backup;
    /**
     * Language code that loadLocale reads from CommonPrefs. It stays at loadLocale's default when
     * nothing was saved, which sends onCreate to the device-locale branch.
     */
    private String language = "";
    /**
     * Static, so the name chosen by localBackup on the worker thread is visible to googleBackup's
     * success callback, which builds the upload path from it.
     */
    private static String date, backupName;
    /**
     * Static adapter that onCreate assigns and each localBackup replaces. clearData and the
     * restore path use whichever instance was assigned last.
     */
    private static NotesDbAdapter mDbHelper;
    private static ProgressDialog progress;
    private Preference version;
    private String[] backupIntervals;
    private String theme = "";
    /**
     * Filled from the intent extra by the generated subclass. recreate starts the new instance
     * with it set to 1.
     */
    @Extra
    int data;
    /**
     * Injected by the generated subclass before this onCreate body runs, which is why loadTheme
     * can be called on it first.
     */
    @Bean
    Utils utils;
    @Bean
    UpdateInfo updateInfo;
    private Preference googledrive;

    /**
     * Order matters here. The theme is applied before super.onCreate so the window picks it up.
     * loadLocale must fill language before the language branch reads it. The XML must be inflated
     * before any findPreference lookup, which returns null otherwise.
     */
    protected void onCreate(Bundle savedInstanceState) {
        utils.loadTheme(this);
        super.onCreate(savedInstanceState);
        backupIntervals = getResources().getStringArray(R.array.listArray);
        loadLocale();
        addPreferencesFromResource(R.xml.settings);
        // Opened here so clearData and the restore path start with a live adapter.
        mDbHelper = new NotesDbAdapter(getBaseContext());
        mDbHelper.open();
        ruslang = (CheckBoxPreference) findPreference("rus_language");
        enlang = (CheckBoxPreference) findPreference("en_language");
        dark = (CheckBoxPreference) findPreference("dark_theme");
        light = (CheckBoxPreference) findPreference("light_theme");
        daily_backup = (CheckBoxPreference) findPreference("daily_backup_sd_card");
        googledrive = getPreferenceManager().findPreference("google_drive");
        backup_list_interval = (ListPreference) findPreference("backupListPref");
        restore_sd_card = getPreferenceManager().findPreference("restore_sd_card");
        backup_sd_card = getPreferenceManager().findPreference("backup_sd_card");
        clear_data = getPreferenceManager().findPreference("clear_data");
        litres_update = getPreferenceManager().findPreference("litres_update");
        imdb_update = getPreferenceManager().findPreference("imdb_update");
        kinopoisk_update = getPreferenceManager().findPreference("kinopoisk_update");
        pictures = getPreferenceManager().findPreference("pictures");
        fragments = getPreferenceManager().findPreference("fragments");
        books = getPreferenceManager().findPreference("book");
        backups = getPreferenceManager().findPreference("backups");
        version = getPreferenceManager().findPreference("version");
        // Shows the version name followed by the code in parentheses; for example, name "1.2" and
        // code 5 give "1.2 (5)".
        version.setSummary(utils.getCurrentVersionName(getBaseContext()) + " (" + utils.getCurrentVersionCode(getBaseContext()) + ")");

        // Each of the four folder entries opens its MainActivity folder, and updateInfo fills
        // their summaries with that folder's size.
        pictures.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                utils.openFolder(SettingsActivity.this, MainActivity.coverfolder);
                return true;
            }
        });

        fragments.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                utils.openFolder(SettingsActivity.this, MainActivity.fragmentsfolder);
                return true;
            }
        });

        books.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                utils.openFolder(SettingsActivity.this, MainActivity.booksfolder);
                return true;
            }
        });

        backups.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                utils.openFolder(SettingsActivity.this, MainActivity.backupfolder);
                return true;
            }
        });


        // With no saved choice, the box for the device language is ticked and disabled, and the
        // locale is left as it is. With a saved "ru" or "en", the same box is ticked and
        // changeLang re-applies that locale to the resources.
        if (language.equals("")) {
            if (Locale.getDefault().getLanguage().equals("ru")) {
                enlang.setChecked(false);
                ruslang.setChecked(true);
                ruslang.setEnabled(false);

            } else {
                ruslang.setChecked(false);
                enlang.setChecked(true);
                enlang.setEnabled(false);
            }
        } else if (language.equals("ru")) {
            enlang.setChecked(false);
            ruslang.setChecked(true);
            ruslang.setEnabled(false);
            changeLang(language);
        } else if (language.equals("en")) {
            ruslang.setChecked(false);
            enlang.setChecked(true);
            enlang.setEnabled(false);
            changeLang(language);
        }

        // Reads the same keys the two theme checkboxes use. Light is shown when only light is set
        // and also when neither is set, so a fresh install shows light ticked. Dark is shown only
        // when dark alone is set. The ticked box is disabled, so switching happens by clicking the
        // other one.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("light_theme", false)) {
            dark.setChecked(false);
            dark.setEnabled(true);
            light.setChecked(true);
            light.setEnabled(false);
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("light_theme", false)) {
            light.setChecked(false);
            light.setEnabled(true);
            dark.setChecked(true);
            dark.setEnabled(false);
        } else if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("light_theme", false)) {
            dark.setChecked(false);
            dark.setEnabled(true);
            light.setChecked(true);
            light.setEnabled(false);
        }

        // Unticking daily backup greys out the interval list and resets it to its first entry. It
        // then makes the same setAlarm(0, 1) and saveAlarmData(0) calls that the list value "1"
        // makes.
        daily_backup.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (((Boolean) newValue).booleanValue()) {
                    backup_list_interval.setEnabled(true);
                } else {
                    backup_list_interval.setEnabled(false);
                    backup_list_interval.setValueIndex(0);
                    utils.setAlarm(0, 1, getBaseContext());
                    utils.saveAlarmData(0, getBaseContext());
                }
                return true;
            }
        });

        // This only enables the list. When daily backup is unticked, the list keeps the enabled
        // state it was inflated with.
        if (daily_backup.isChecked()) {
            backup_list_interval.setEnabled(true);
        }

        // Every value first calls setAlarm(0, 1). For "2", "3" and "4" it then calls setAlarm(1,
        // n) and saveAlarmData(n) with n of 1, 7 and 30, while "1" only saves 0. For example,
        // picking "3" runs setAlarm(0, 1), setAlarm(1, 7), saveAlarmData(7). Any other value makes
        // no call but is still accepted.
        backup_list_interval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.toString().equals("1")) {
                    utils.setAlarm(0, 1, getBaseContext());
                    utils.saveAlarmData(0, getBaseContext());
                } else if (newValue.toString().equals("2")) {
                    utils.setAlarm(0, 1, getBaseContext());
                    utils.setAlarm(1, 1, getBaseContext());
                    utils.saveAlarmData(1, getBaseContext());
                } else if (newValue.toString().equals("3")) {
                    utils.setAlarm(0, 1, getBaseContext());
                    utils.setAlarm(1, 7, getBaseContext());
                    utils.saveAlarmData(7, getBaseContext());
                } else if (newValue.toString().equals("4")) {
                    utils.setAlarm(0, 1, getBaseContext());
                    utils.setAlarm(1, 30, getBaseContext());
                    utils.saveAlarmData(30, getBaseContext());
                }
                return true;
            }
        });

        // First fill of the size summaries; onResume runs it again right after.
        updateInfo();

        // changeLang applies and stores the code, and saveLocale writes the same value again.
        // recreate then restarts the screen so its strings load in the new locale.
        ruslang.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                if (preference == ruslang) {
                    enlang.setChecked(false);
                    ruslang.setChecked(true);
                    changeLang("ru");
                    saveLocale("ru");
                    recreate();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });

        enlang.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (preference == enlang) {
                    enlang.setChecked(true);
                    ruslang.setChecked(false);
                    changeLang("en");
                    saveLocale("en");
                    recreate();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });

        // The light and dark boxes mirror each other: the clicked one is ticked and disabled, and
        // the other is unticked and enabled. setTheme on this instance does not outlast recreate,
        // which starts a new activity whose onCreate runs utils.loadTheme first.
        light.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                light.setChecked(true);
                light.setEnabled(false);
                dark.setChecked(false);
                dark.setEnabled(true);
                setTheme(R.style.AppThemeLight);
                recreate();
                return false;
            }
        });

        dark.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                light.setChecked(false);
                light.setEnabled(true);
                dark.setChecked(true);
                dark.setEnabled(false);
                setTheme(R.style.AppThemeDark);
                recreate();
                return false;
            }
        });

        // The progress dialog is shown before the background backup starts, and both callbacks
        // hide it. Every path out of localBackup therefore has to end in one of them.
        backup_sd_card.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                utils.showProgress(SettingsActivity.this);
                if (preference == backup_sd_card) {
                    localBackup(getBaseContext(), new UpdateInfoCallback() {
                        @Override
                        public void onSuccess() {
                            utils.showToast(getString(R.string.success), getBaseContext());
                            updateInfo();
                            utils.hideProgress();
                        }

                        @Override
                        public void onFailed() {
                            utils.showToast(getString(R.string.error), getBaseContext());
                            updateInfo();
                            utils.hideProgress();
                        }
                    });
                }
                return false;
            }
        });

        // localBackup runs in the background and returns at once. This catch therefore only sees
        // exceptions thrown while starting it, such as from checkNetwork; failures inside the
        // backup arrive through googleBackup's callback.
        googledrive.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                utils.showProgress(SettingsActivity.this);
                if (preference == googledrive) {
                    try {
                        googleBackup(getBaseContext());
                    } catch (Exception e) {
                        utils.showToast(getString(R.string.error), getBaseContext());
                        updateInfo();
                        utils.hideProgress();
                    }
                }
                return false;
            }
        });

        // Only launches the file picker. The restore itself happens in onActivityResult once a
        // file is chosen, so the size refresh here runs before any restore.
        restore_sd_card.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (preference == restore_sd_card) {
                    restore();
                    updateInfo();
                } else {
                    return false;
                }
                return true;
            }
        });

        // The three update entries delegate to the UpdateInfo bean, passing this activity. Both
        // callbacks refresh the size summaries and show a result toast.
        litres_update.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (preference == litres_update) {
                    updateInfo.updateLitres(SettingsActivity.this, new UpdateInfoCallback() {

                        @Override
                        public void onSuccess() {
                            updateInfo();
                            utils.showToast(getString(R.string.success), getBaseContext());
                        }

                        @Override
                        public void onFailed() {
                            updateInfo();
                            utils.showToast(getString(R.string.error), getBaseContext());
                        }
                    });
                }
                return true;
            }
        });

        imdb_update.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (preference == imdb_update) {
                    updateInfo.updateImdb(SettingsActivity.this, new UpdateInfoCallback() {

                        @Override
                        public void onSuccess() {
                            updateInfo();
                            utils.showToast(getString(R.string.success), getBaseContext());
                        }

                        @Override
                        public void onFailed() {
                            updateInfo();
                            utils.showToast(getString(R.string.error), getBaseContext());
                        }
                    });
                }
                return true;
            }
        });

        kinopoisk_update.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (preference == kinopoisk_update) {
                    updateInfo.updateKinopoiskCover(SettingsActivity.this, new UpdateInfoCallback() {

                        @Override
                        public void onSuccess() {
                            updateInfo();
                            utils.showToast(getString(R.string.success), getBaseContext());
                        }

                        @Override
                        public void onFailed() {
                            updateInfo();
                            utils.showToast(getString(R.string.error), getBaseContext());
                        }
                    });
                }
                return true;
            }
        });

        // Wipes the database and media folders and refreshes the sizes. It then clears Picasso's
        // cache so removed covers are not served from memory.
        clear_data.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (preference == clear_data) {
                    clearData();
                    updateInfo();
                    PicassoTools.clearCache(Picasso.with(getBaseContext()));
                    Toast.makeText(getBaseContext(), getString(R.string.completed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        });
    }


    @UiThread
    public void updateInfo() {
        float cover = utils.folderSize(new File(MainActivity.coverfolder));
        pictures.setSummary(String.format("%.2f%s", cover, "Mb"));
        float book = utils.folderSize(new File(MainActivity.booksfolder));
        books.setSummary(String.format("%.2f%s", book, "Mb"));
        float fragment = utils.folderSize(new File(MainActivity.fragmentsfolder));
        fragments.setSummary(String.format("%.2f%s", fragment, "Mb"));
        float sqlite = utils.folderSize(new File(MainActivity.backupfolder));
        backups.setSummary(String.format("%.2f%s", sqlite, "Mb"));
    }

    /**
     * Going back opens MainActivity_ as a new activity and finishes this one, instead of only
     * returning to whatever was below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity_.intent(this).start();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateInfo();
    }

    /**
     * Sets lang as the JVM default and applies it to the base context's resources through a new
     * Configuration that holds only the locale; it also stores it via saveLocale. Screens already
     * built keep their old strings until they are recreated.
     */
    public void changeLang(String lang) {
        Locale myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Writes to the private CommonPrefs file, not to the default shared preferences the checkboxes
     * use. apply writes to disk asynchronously, but loadLocale sees the new value at once.
     */
    public void saveLocale(String lang) {
        SharedPreferences mSharedPreferences = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("Language", lang);
        mEditor.apply();
    }

    public void loadLocale() {
        SharedPreferences mSharedPreferences = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        language = mSharedPreferences.getString("Language", "");
    }


    /**
     * Media folders are deleted only after deleteBase reports success, so a failed database wipe
     * leaves the files in place.
     */
    @SuppressWarnings("deprecation")
    public void clearData() {
        if (mDbHelper.open().deleteBase()) {
            utils.deleteFolder(MainActivity.coverfolder);
            utils.deleteFolder(MainActivity.fragmentsfolder);
            utils.deleteFolder(MainActivity.booksfolder);
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread through the generated subclass, so it takes Utils_ and a new adapter
     * from the context it is given. The database's backup() must succeed first. Then the backup
     * folder is created (mkdir makes only the last level), the app's data folder is zipped into
     * it, and the file at MainActivity.base is deleted. Any exception is printed and reported
     * through onFailed, so both outcomes end in a callback.
     */
    @Background
    public void localBackup(Context context, UpdateInfoCallback updateInfoCallback) {
        try {

            date = Utils_.getInstance_(context).currentTime();
            // For a time stamp T from currentTime, outputPath becomes backupfolder + "T.zip".
            // googleBackup later rebuilds the same path from the static backupName.
            backupName = date + ".zip";
            String dbPath = MainActivity.base;
            String inputPath = Environment.getExternalStorageDirectory() + "/Android/data/" + MainActivity.PACKAGE_NAME + "/data/";
            String outputPath = MainActivity.backupfolder + backupName;
            File folder = new File(MainActivity.backupfolder);
            mDbHelper = new NotesDbAdapter(context);
            if (mDbHelper.open().backup()) {
                folder.mkdir();
                Utils_.getInstance_(context).zipFolder(inputPath, outputPath);
                Utils_.getInstance_(context).deleteFolder(dbPath);
                updateInfoCallback.onSuccess();
            } else {
                updateInfoCallback.onFailed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            updateInfoCallback.onFailed();
        }
    }

    /**
     * Checks the network first. If it is available, localBackup runs, and on success
     * GoogleDriveActivity_ opens with the new zip's full path under "backup_file" and "type" set
     * to 1. Without a network it shows a toast and releases the progress dialog the click handler
     * opened.
     */
    public void googleBackup(Context context) {
        if (utils.checkNetwork(getBaseContext())) {
            localBackup(context, new UpdateInfoCallback() {
                @Override
                public void onSuccess() {
                    updateInfo();
                    utils.hideProgress();
                    Intent intent = new Intent(SettingsActivity.this, GoogleDriveActivity_.class);
                    intent.putExtra("backup_file", MainActivity.backupfolder + backupName);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

                @Override
                public void onFailed() {
                    utils.showToast(getString(R.string.error), getBaseContext());
                    updateInfo();
                    utils.hideProgress();
                }
            });
        } else if (!utils.checkNetwork(getBaseContext())) {
            utils.showToast(getString(R.string.networkUnavailable), SettingsActivity.this);
            updateInfo();
            utils.hideProgress();
        }
    }

    /**
     * onActivityResult matches request code 1. The pattern lists only names ending in ".zip", for
     * example "a.zip" but not "a.zip.bak".
     */
    public void restore() {
        new MaterialFilePicker()
                .withActivity(this)
                .withRequestCode(1)
                .withFilter(Pattern.compile(".*\\.zip$"))
                .start();
    }

    /**
     * Extracts every entry of the zip into destDirectory, creating folders as needed and
     * overwriting existing files. Any failure, including an IOException, is rethrown wrapped in a
     * new IOException, so callers catch a single type.
     */
    public static void unzip(String zipFilePath, String destDirectory) throws IOException {
        try {


            int BUFFER_SIZE = 2048;
            File file = null;

            // Entry names are joined to this path by string concatenation. Without the slash,
            // "/x/data" plus "db" would give "/x/datadb".
            if (!destDirectory.endsWith("/")) {
                destDirectory = destDirectory + "/";
            }
            file = new File(destDirectory);

            if (!file.isDirectory()) {
                file.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath), BUFFER_SIZE));
            try {
                ZipEntry entry;
                String name;
                BufferedOutputStream fout;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((entry = zin.getNextEntry()) != null) {
                    name = entry.getName();
                    // The check compares canonical paths with a separator appended to the folder.
                    // That keeps a sibling such as "/x/data2/f" from counting as inside "/x/data".
                    // An entry like "../f" resolves above the folder and is skipped.
                    File target = new File(destDirectory + name);

                    // entries that would land outside the target folder are skipped
                    if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                        continue;
                    }

                    if (entry.isDirectory()) {
                        if (!target.isDirectory()) {
                            target.mkdirs();
                        }
                        continue;
                    }

                    /* this part is necessary because file entry can come before
                     * directory entry where is file located
                     * i.e.:
                     *   /foo/foo.txt
                     *   /foo/
                     */
                    File parent = target.getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }

                    // false opens the file for overwriting, so a restored file replaces the
                    // current one instead of being appended to it.
                    fout = new BufferedOutputStream(new FileOutputStream(target, false), BUFFER_SIZE);

                    try {
                        int size;
                        // Reads only the current entry, because read returns -1 at its end.
                        // closeEntry then readies the stream for the next getNextEntry.
                        while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            fout.write(buffer, 0, size);
                        }

                        zin.closeEntry();

                    } finally {
                        fout.flush();
                        fout.close();
                    }
                }
            } finally {
                zin.close();
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    /**
     * This overrides the platform recreate. Instead of rebuilding this instance, it starts a fresh
     * SettingsActivity_ with the extra data set to 1 and finishes this one. The theme and language
     * click handlers depend on this.
     */
    @Override
    public void recreate() {
        SettingsActivity_.intent(this).data(1).start();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code 1 with a chosen file goes on, and the path arrives in the
        // "result_file_path" extra. Progress is shown here, and both restore callbacks hide it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            utils.showProgress(SettingsActivity.this);
            updateDataAfterBackupRestore(data.getStringExtra("result_file_path"), new UpdateInfoCallback() {
                @Override
                public void onSuccess() {
                    utils.showToast(getString(R.string.success), getBaseContext());
                    updateInfo();
                    utils.hideProgress();
                }

                @Override
                public void onFailed() {
                    utils.showToast(getString(R.string.error), getBaseContext());
                    updateInfo();
                    utils.hideProgress();
                }
            });
        }
    }

    /**
     * Runs off the UI thread through the generated subclass. The order matters: the whole archive
     * is read through first, so a broken one fails before anything is wiped; then clearData wipes
     * the database and media folders, and the archive is unpacked over the app folder. Only
     * after that is the database restored from the unpacked "data" path, the Picasso cache dropped
     * so old covers are not served, and the database reopened.
     */
    @Background
    void updateDataAfterBackupRestore(String result, UpdateInfoCallback updateInfoCallback) {
        try {
            ZipFile archive = new ZipFile(result);
            for (ZipEntry entry : Collections.list(archive.entries())) {
                // skip(Long.MAX_VALUE) reads each entry's data through to its end without keeping
                // it.
                archive.getInputStream(entry).skip(Long.MAX_VALUE);
            }
            archive.close();
            clearData();
            // Unpacks into the app's folder on external storage, one level above the data folder
            // that localBackup zips.
            unzip(result, Environment.getExternalStorageDirectory() + "/Android/data/" + MainActivity.PACKAGE_NAME + "/");
            mDbHelper.restore(MainActivity.base + "data");
            PicassoTools.clearCache(Picasso.with(getBaseContext()));
            mDbHelper.open();
            updateInfoCallback.onSuccess();
        } catch (IOException e) {
            e.printStackTrace();
            updateInfoCallback.onFailed();
        }
    }
}
