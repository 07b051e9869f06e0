/*
 * Shared helpers used across the app: rules for showing missing values, network checks, zipping
 * and copying folders, moving the storage layout, downloading, version lookup, backup alarms,
 * themes, dialogs and unit conversion. Most methods keep no state. The exceptions are the static
 * progress dialog behind showProgress and hideProgress, and the days and backupTime fields that
 * loadPref reads from the "CommonPrefs" values that saveAlarmData writes. checkFolders links
 * several helpers: folderSize decides whether to migrate, copyDirectory and deleteFolder move the
 * old folders, and UpdateInfo.updateLocalCoverUrlInBase rewrites the stored cover paths. zipFolder
 * builds an archive as addFolderToZip and addFileToZip call each other recursively.
 */
package kava.mymedia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kava.mymedia.notify.Receiver;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class Utils  {

    /**
     * Static, so hideProgress dismisses whichever dialog showProgress created last.
     */
    private static ProgressDialog progress;
    /**
     * Set by loadPref from "backup_days"; 0 when the key is absent.
     */
    int days = 0;
    /**
     * Epoch milliseconds saved by the last saveAlarmData call; 0 when absent.
     */
    long backupTime = 0;

    public boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }

    public boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public void setText(TextView tv, String str){
        // Null, empty, "N/A", "0" and "0.0" count as no value and show the rate-unavailable
        // string, so "7.5" is shown as is while "0.0" is replaced.
        if(TextUtils.isEmpty(str) || str.equals("N/A")
                || str.equals("0") || str.equals("0.0")){
            tv.setText(R.string.rate_unavailable);
        } else {
            tv.setText(str);
        }
    }

    public void setEditText(EditText tv, String str, Context context){
        // Empty, "N/A" or the localized info-unavailable text clear the field, so that text never
        // shows up as editable data.
        if(TextUtils.isEmpty(str) || str.equals("N/A")
                || str.equals(context.getString(R.string.info_unavailable))){
            tv.setText("");
        } else {
            tv.setText(str);
        }
    }

    public boolean checkNetwork(Context context) {
        boolean WIFI;
        boolean Mobile;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTING counts as online, and other network types are not checked.
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            // Mobile is checked first and returns true at once; wifi is looked at only when mobile
            // is missing or disconnected.
            Mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING;
            if (Mobile) {
                return true;
            }
        }
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            WIFI = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            return WIFI;
        } else {
            return false;
        }
    }

    /**
     * The root folder's own name becomes the top directory of the archive, so zipping /a/backup
     * that holds x.db gives the entry backup/x.db.
     */
    void zipFolder(String pathToFolder, String zipFileName) throws Exception {
        FileOutputStream fos = new FileOutputStream(zipFileName);
        ZipOutputStream zipOut = new ZipOutputStream(fos);
        addFolderToZip("", pathToFolder, zipOut);
        // Closing the ZipOutputStream writes the archive's central directory and also closes fos.
        zipOut.flush();
        zipOut.close();
    }

    private void addFileToZip(String path, String fileName, ZipOutputStream zipOutputStream) throws Exception {
        File file = new File(fileName);

        // Directories recurse back into addFolderToZip with the current entry path; only files
        // produce entries, so empty folders do not appear in the archive.
        if (file.isDirectory()) {
            addFolderToZip(path, fileName, zipOutputStream);
        } else {
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(fileName);
            zipOutputStream.putNextEntry(new ZipEntry(path + "/" + file.getName()));
            int length;
            while ((length = fis.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, length);
            }
            fis.close();
        }
    }

    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
        File folder = new File(srcFolder);
        // list() returns null when srcFolder is not a readable directory, and the loop then throws
        // NullPointerException to the caller.
        String[] list = folder.list();
        for (String filePath : list) {
            // At the top level the prefix is just the folder name; deeper levels append it to the
            // path so far, such as backup/sub.
            if(path.equals("")){
                addFileToZip(folder.getName(), srcFolder + "/" + filePath, zip);
            } else {
                addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + filePath, zip);
            }
        }
    }

    /**
     * Moves the older MyMedia layout on external storage into the folders named in MainActivity,
     * or creates those folders when there is nothing to move.
     */
    void checkFolders(Context context) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory() + "/MyMedia/");
        File oldcoverfolder = new File(Environment.getExternalStorageDirectory() + "/MyMedia/data/cover/");
        File oldbackupfolder = new File(Environment.getExternalStorageDirectory() + "/MyMedia/backup/");
        File oldfragmentsfolder = new File(Environment.getExternalStorageDirectory() + "/MyMedia/data/fragments/");
        File oldbooksfolder = new File(Environment.getExternalStorageDirectory() + "/MyMedia/data/books/");
        File oldbasefolder = new File(Environment.getExternalStorageDirectory() + "/MyMedia/data/database/");
        File coverfolder = new File(MainActivity.coverfolder);
        File backupfolder = new File(MainActivity.backupfolder);
        File fragmentsfolder = new File(MainActivity.fragmentsfolder);
        File booksfolder = new File(MainActivity.booksfolder);
        File nomedia = new File(MainActivity.nomedia);

        // Migrates only when the old root exists and is not empty; folderSize returns megabytes,
        // so any nonzero byte count passes.
        if (folder.isDirectory() && folder.exists() && folderSize(folder) > 0) {
            if (oldcoverfolder.exists()) {
                copyDirectory(oldcoverfolder, coverfolder);
                deleteFolder(oldcoverfolder.getAbsolutePath());
            } else {
                coverfolder.mkdirs();
            }
            // The old database folder is cleared without being copied.
            if (oldbasefolder.exists()) {
                deleteFolder(oldbasefolder.getAbsolutePath());
            }
            if (oldfragmentsfolder.exists()) {
                copyDirectory(oldfragmentsfolder, fragmentsfolder);
                deleteFolder(oldfragmentsfolder.getAbsolutePath());
            } else {
                fragmentsfolder.mkdirs();
            }
            if (oldbooksfolder.exists()) {
                copyDirectory(oldbooksfolder, booksfolder);
                deleteFolder(oldbooksfolder.getAbsolutePath());
            } else {
                booksfolder.mkdirs();
            }
            // This branch has no else, so during migration the new backup folder appears only when
            // copyDirectory creates it.
            if (oldbackupfolder.exists()) {
                copyDirectory(oldbackupfolder, backupfolder);
                deleteFolder(oldbackupfolder.getAbsolutePath());
            }

            // deleteFolder deletes only direct children, and File.delete removes a directory only
            // when it is empty, so the old root goes only if nothing is left inside it.
            deleteFolder(Environment.getExternalStorageDirectory() + "/MyMedia/data/");
            folder.delete();

            // Rewrites the stored cover paths to the new cover folder, then clears Picasso's
            // cache.
            UpdateInfo.updateLocalCoverUrlInBase(context);
            PicassoTools.clearCache(Picasso.with(context));

        } else {
            // No old data: creates all four folders and the nomedia file, and only prints a
            // failure to create that file.
            coverfolder.mkdirs();
            backupfolder.mkdirs();
            fragmentsfolder.mkdirs();
            booksfolder.mkdirs();
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls File.delete on each direct child, which removes files and empty subfolders; the folder
     * itself and any nonempty subfolder stay. A path that is not a directory does nothing.
     */
    void deleteFolder(String rootFolder) {
        File f = new File(rootFolder);
        if (f.isDirectory()) {
            String s[] = f.list();
            for (String value : s)
                new File(f, value).delete();
        }
    }

    public boolean deleteFile(String path) {
        try {
            File fdelete = new File(path);
            return fdelete.delete();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Streams the response into filepath in 4 KB chunks, replacing its content. Any IOException,
     * including an error status such as 404 for which getInputStream throws, is printed and turned
     * into false.
     */
    public boolean downloadFile(String url, String filepath) {
        try {
            File file = new File(filepath);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            // Ten-second connect timeout; the read timeout keeps the default.
            connection.setConnectTimeout(10000);
            connection.connect();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            output.close();
            input.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns megabytes. A subfolder's result is already in megabytes, so it is scaled back to
     * bytes before being added: a 1,048,576-byte file plus a subfolder holding another gives
     * 2,097,152 bytes and a result of 2.0.
     */
    float folderSize(File directory) {
        float length = 0;
        float k;
        float m;
        if (directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file) * 1024 * 1024;
            }

            k = length / 1024;
            m = k / 1024;
        } else {
            // listFiles gives null for a missing, unreadable or non-directory path, which counts
            // as 0.
            m = 0;
        }
        return m;
    }

    public String currentTime() {
        Date currentTime = new Date();
        // Fields are separated by underscores from year down to seconds, in the default time zone,
        // so the result can go into a file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return formatter.format(currentTime);
    }

    public void copyOnClipboard(Activity act, String data) {
        ClipboardManager clipboard =
                (ClipboardManager) act.getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboard.setText(data);
    }

    void openFolder(Activity act, String folder) {
        Uri selectedUri = Uri.parse(folder);
        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
        // Uses the "resource/folder" type and wraps the intent in a chooser titled with
        // choose_app.
        fileIntent.setDataAndType(selectedUri, "resource/folder");
        act.startActivity(Intent.createChooser(fileIntent, act.getString(R.string.choose_app)));
    }

    int getCurrentVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the app's own package was not found.
            return 0;
        }
    }

    String getCurrentVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void saveAlarmData(int days, Context context){
        SharedPreferences sPref = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt("backup_days", days);
        // Records when the interval was saved, so loadPref can return both values together.
        ed.putLong("backup_time", System.currentTimeMillis());
        ed.apply();
    }

    /**
     * alarm 0 only cancels, 1 schedules one alarm interval days ahead, 2 schedules one 30 seconds
     * ahead, and any other value only cancels. The cancel first removes an alarm set earlier for
     * the same Receiver intent, so each call replaces the earlier schedule.
     */
    void setAlarm(int alarm, int interval, Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent uintent = new Intent(context, Receiver.class);
        uintent.putExtra("interval", interval);
        PendingIntent uploadSender = PendingIntent.getBroadcast(context, 0, uintent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(uploadSender);

        if(alarm == 0){
            am.cancel(uploadSender);

        } else if (alarm == 1){
            saveAlarmData(interval, context);
            // 24*60*60000L is one day in milliseconds, and the L makes the final product a long:
            // interval 7 gives 604,800,000 ms.
            long datePlus = System.currentTimeMillis() + interval*24*60*60000L;
            am.set(AlarmManager.RTC_WAKEUP, datePlus, uploadSender);
        } else if(alarm == 2) {
            saveAlarmData(interval, context);
            // Also saves interval, even though the alarm fires after 30 seconds.
            long datePlus = System.currentTimeMillis() + 30000L;
            am.set(AlarmManager.RTC_WAKEUP, datePlus, uploadSender);
        }
    }

    void loadPref(Context context){
        SharedPreferences sPref = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        days = sPref.getInt("backup_days", 0);
        backupTime = sPref.getLong("backup_time",  0);
    }

    @UiThread
    public void showProgress(Context context){
        // The context has to be able to show a window, such as an Activity.
        progress = ProgressDialog.show(context, "", context.getString(R.string.progress_text), true);
    }

    @UiThread
    public void hideProgress(){
        // The null check makes hideProgress do nothing if showProgress has never run.
        if(progress != null){
            progress.dismiss();
        }
    }

    @UiThread
    public void showToast(String text, Context context){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void loadTheme(Context context) {
        // Light only gives light, dark only gives dark, and neither gives light; with both set, no
        // setTheme call is made and the context keeps its current theme.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("light_theme", false)) {
            context.setTheme(R.style.AppThemeLight);
        } else if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("light_theme", false)) {
            context.setTheme(R.style.AppThemeDark);
        } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false)
                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("light_theme", false)) {
            context.setTheme(R.style.AppThemeLight);
        }
    }

    public String loadSid(Activity act){
        SharedPreferences prefs = act.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // Empty string when no Sid has been saved.
        return prefs.getString("Sid", "");
    }

    public String replaceUrl(String url){
        if(url.contains("SX300")){
            // replace changes every "SX300" in the string, and URLs without it come back
            // unchanged.
            url = url.replace("SX300", "SX800");
        }
        return url;
    }

    public StringBuilder getDataFromUrl(URL baseUrl) throws IOException {
        HttpURLConnection urlConnection;
        urlConnection = (HttpURLConnection) baseUrl.openConnection();
        urlConnection.setConnectTimeout(15000);

        StringBuilder fullData = new StringBuilder();

        // The first getResponseCode call sends the request; the later calls and the check below
        // reuse that same response.
        Log.d("Aut", String.valueOf(urlConnection.getResponseCode()));
        Log.d("Aut", urlConnection.getResponseMessage());

        // Any status other than 200 returns an empty builder instead of throwing; line breaks are
        // dropped in the loop below.
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String data;
            while ((data = br.readLine()) != null) {
                fullData.append(data);
            }
            br.close();
        }

        return fullData;
    }

    /**
     * Recursively mirrors sourceLocation into targetLocation, creating directories as needed and
     * overwriting files of the same name. Files already in the target but not in the source are
     * kept.
     */
    private void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                if (!targetLocation.mkdirs()) {
                    throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                }
            }

            String[] children = sourceLocation.list();
            for (String aChildren : children) {
                copyDirectory(new File(sourceLocation, aChildren),
                        new File(targetLocation, aChildren));
            }
        } else {

            // Makes sure the file's parent directory exists when a single file, not a directory,
            // is copied.
            File parent = targetLocation.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create dir " + parent.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    public int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At density 2.0, 16 dip gives 32 px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public int fetchThemeBackgroundColor(Context c) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = c.getTheme();
        // With resolveRefs true, references are followed; when the background is a drawable rather
        // than a color, the result is 0.
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        boolean isColor = (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT)
                && (typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT);
        int backgroundColor = 0;
        if (isColor)
            backgroundColor = typedValue.data;
        return backgroundColor;
    }


}
