/*
 * Runs the app's main screen. On creation it asks for storage permission, prepares folders, opens
 * the NotesDbAdapter database, applies locale and theme, and builds a navigation drawer whose
 * numeric item identifiers double as the positions passed to fragmentSelected. fragmentSelected
 * swaps the fragment in R.id.container or starts another activity, and records the position in
 * currentFragment, which drawerUpdate and the handler callback reuse to reload the current screen.
 * drawerUpdate recounts records per category into static count strings that feed both the drawer
 * badges and fragmentSelected's choice between a list and a Placeholder. File imports chosen
 * through MaterialFilePicker run on MainAsync and report back only through Handler messages built
 * by messageCreate, whose integer result picks the toast and refresh in hc.
 */
package kava.mymedia;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import kava.mymedia.adapter.ImdbImporter;
import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.adapter.SearchInfoBinder;
import kava.mymedia.fragments.BaseFragment;
import kava.mymedia.fragments.BookLitres_;
import kava.mymedia.fragments.BookReviews_;
import kava.mymedia.fragments.BookSeries_;
import kava.mymedia.fragments.BookTodo_;
import kava.mymedia.fragments.Book_;
import kava.mymedia.fragments.Books_;
import kava.mymedia.fragments.Films_;
import kava.mymedia.fragments.KinopoiskItem_;
import kava.mymedia.fragments.LitresAccount_;
import kava.mymedia.fragments.LitresHotBook_;
import kava.mymedia.fragments.LitresMyBook_;
import kava.mymedia.fragments.LitresSearch_;
import kava.mymedia.fragments.Multfilms_;
import kava.mymedia.fragments.Oembed_;
import kava.mymedia.fragments.OmdbItem_;
import kava.mymedia.fragments.OmdbSearch_;
import kava.mymedia.fragments.OtherVideo_;
import kava.mymedia.fragments.Other_;
import kava.mymedia.fragments.Placeholder;
import kava.mymedia.fragments.Serials_;
import kava.mymedia.fragments.VideoTodo_;
import kava.mymedia.fragments.Video_;
import kava.mymedia.kinopoisk.KinopoiskSearch_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActionBarActivity
{

    /**
     * Record counts kept as decimal strings so they can go straight into drawer badges. They start
     * empty and are filled by drawerUpdate, and fragmentSelected compares them with "0" to decide
     * whether to show a Placeholder. While still empty they never equal "0", so the real list
     * fragment is chosen. Being static, they outlive any single activity instance.
     */
    private static String countBooks      = "";
    private static String countFilms      = "";
    private static String countMultfilms  = "";
    private static String countSerials    = "";
    private static String countOtherVideo = "";
    private static String countOther      = "";
    private static String countBooksTodo  = "";
    private static String countVideoTodo  = "";

    /**
     * Built once in createView. drawerUpdate and onBackPressed both use it, so they rely on
     * createView having already run.
     */
    private Drawer            drawer;
    /**
     * onResume refreshes the drawer only while this is null. Nothing in this class assigns it.
     */
    protected Bundle          mSavedInstanceState;
    private NotesDbAdapter    mDbHelper;
    /**
     * Last position shown in the container. Positions that only start an activity or a picker (11,
     * 12, 17, 29) leave it unchanged, and so does position 6 when no session id is stored.
     */
    private int               currentFragment  = 0;
    /**
     * Drawer label and badge text built by loadUserData. With no stored login or balance they read
     * "Litres ()" and "₽", which createView and drawerUpdate collapse to a bare label with no
     * badge.
     */
    private String            litresAccount    = "";
    private String            litresBalance    = "";
    private String            litresPassword;
    /**
     * Session id read from the "Sid" preference. An empty string blocks drawer item 7 with a toast
     * and sends position 6 to LitresAuthActivity instead of the account fragment.
     */
    private String            sid;
    public static String      PACKAGE_NAME     = "kava.mymedia";
    /**
     * Not assigned in this class, so it holds Java's default 0 unless set elsewhere. The same
     * value tags the permission request and is matched in onRequestPermissionsResult.
     */
    public static int         REQUEST_CODE_ASK_PERMISSIONS;

    /**
     * Paths are built from the external storage root once, at class load. The cover folder holds
     * the "<id>.jpg" files written by save and prefetched by fetchCovers.
     */
    public static String coverfolder     = Environment.getExternalStorageDirectory() + "/Android/data/" + PACKAGE_NAME + "/data/cover/";
    public static String backupfolder    = Environment.getExternalStorageDirectory() + "/" + PACKAGE_NAME + ".backup/";
    public static String fragmentsfolder = Environment.getExternalStorageDirectory() + "/Android/data/" + PACKAGE_NAME + "/data/fragments/";
    public static String booksfolder     = Environment.getExternalStorageDirectory() + "/Android/data/" + PACKAGE_NAME + "/data/books/";
    public static String nomedia         = Environment.getExternalStorageDirectory() + "/Android/data/" + PACKAGE_NAME + "/data/cover/.nomedia";
    public static String base            = Environment.getExternalStorageDirectory() + "/Android/data/" + PACKAGE_NAME + "/data/database/";

    /**
     * State for the press-back-twice-to-exit rule in onBackPressed: back is 1 after a first press,
     * and timer holds that press's time in milliseconds.
     */
    private int    back = 0;
    private long   timer;
    /**
     * Created in createView with callback hc. Background imports post their results through it, so
     * the toasts and fragment changes run on the thread that created it.
     */
    Handler h;

    @Bean
    Utils utils;
    @ViewById
    Toolbar toolbar;

    /**
     * Runs when the Utils bean is injected, ahead of view binding, so the theme is set before the
     * layout exists. createView applies it a second time.
     */
    @AfterInject
    void loadThemes() {
        utils.loadTheme(this);
    }

    @Override
    protected void onDestroy(){
        // Dismisses any progress display started by utils.showProgress before the activity goes
        // away.
        utils.hideProgress();
        super.onDestroy();
    }

    /**
     * Setup order matters. Folders and the database come first, then locale and theme before any
     * strings or views are built. User data must be loaded before the drawer items read the
     * account strings. drawerUpdate must run before the first fragmentSelected, so the placeholder
     * decision sees real counts.
     */
    @AfterViews
    public void createView()
    {

        // Both branches issue the same request. The answer arrives in onRequestPermissionsResult,
        // which creates the folders once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
        // Below API 23, permissions are granted at install, so folders are created at once. On
        // newer versions this happens here only if access is already granted; otherwise
        // onRequestPermissionsResult does it later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                utils.checkFolders(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
		        == PackageManager.PERMISSION_GRANTED) {
            try {
                utils.checkFolders(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // This open adapter is kept in a field for drawerUpdate and save. showResults replaces it
        // with a new one on each search.
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();

        // Bound to the current thread's looper, which is the main thread during view setup. It
        // must exist before any import can post a message.
        h = new Handler(hc);

        // The locale is applied before the drawer is built, so the R.string names on its items
        // resolve in the chosen language.
        loadLocale();
        utils.loadTheme(this);
        utils.loadPref(getBaseContext());
        loadUserData();
        fetchCovers();

        // Schedules an alarm only when a positive interval is set and it has elapsed since
        // backupTime. Example: days 7 gives 604800000 ms, so if backupTime + 604800000 is earlier
        // than now, setAlarm(2, 7, context) is called.
        if(utils.days > 0) {
            if(utils.backupTime + TimeUnit.DAYS.toMillis(utils.days) < System.currentTimeMillis()) {
                utils.setAlarm(2, utils.days, getBaseContext());
            }
        }

        // Empty login and balance produce exactly "Litres ()" and "₽". Those are replaced by a
        // plain label and an empty badge.
        if(litresAccount.equals("Litres ()") && litresBalance.equals("₽")){
            litresAccount = "Litres";
            litresBalance = "";
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Identifiers below 100 are positions handled by fragmentSelected. 101, 102 and 104 are
        // expandable headers. The last item is a disabled blank spacer. The badges given here are
        // the static counts, which are still empty on a first start until drawerUpdate fills them
        // below.
        drawer = new DrawerBuilder()
                .withShowDrawerOnFirstLaunch(true)
                .withActivity(this)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new SecondaryDrawerItem().withName(R.string.todo_books).withIcon(GoogleMaterial.Icon.gmd_bookmark).withBadge(countBooksTodo).withIdentifier(27),
                        new SecondaryDrawerItem().withName(R.string.todo_films).withIcon(GoogleMaterial.Icon.gmd_personal_video).withBadge(countVideoTodo).withIdentifier(28),
                        new SecondaryDrawerItem().withName(R.string.books).withIcon(GoogleMaterial.Icon.gmd_book).withIdentifier(0),
                        new SecondaryDrawerItem().withName(R.string.films).withIcon(GoogleMaterial.Icon.gmd_video_library).withIdentifier(1),
                        new SecondaryDrawerItem().withName(R.string.multfilms).withIcon(GoogleMaterial.Icon.gmd_video_library).withIdentifier(2),
                        new SecondaryDrawerItem().withName(R.string.serials).withIcon(GoogleMaterial.Icon.gmd_video_library).withIdentifier(3),
                        new SecondaryDrawerItem().withName(R.string.other_video).withIcon(GoogleMaterial.Icon.gmd_video_library).withIdentifier(4),
                        new SecondaryDrawerItem().withName(R.string.other).withIcon(GoogleMaterial.Icon.gmd_local_library).withBadge(countOther).withIdentifier(5),
                        new ExpandableDrawerItem().withName("IMDB").withIsExpanded(false).withIdentifier(101)
                        .withSelectable(false)
                        .withSubItems(
                                new SecondaryDrawerItem().withName(R.string.search_video_title).withIcon(GoogleMaterial.Icon.gmd_search).withIdentifier(13),
                                new SecondaryDrawerItem().withName(R.string.import_imdb).withSelectable(false).withIcon(GoogleMaterial.Icon.gmd_import_export).withIdentifier(17),
                                new SecondaryDrawerItem().withName(R.string.kinopoisk).withIcon(GoogleMaterial.Icon.gmd_search).withIdentifier(30)
                        ),
                        new ExpandableDrawerItem().withName(litresAccount).withIsExpanded(false).withIdentifier(104)
                                .withSelectable(false)
                                .withSubItems(
                                        new SecondaryDrawerItem().withName(R.string.litres_page_acc).withIcon(GoogleMaterial.Icon.gmd_home).withBadge(litresBalance)
                                                .withIdentifier(6),
                                        new SecondaryDrawerItem().withName(R.string.litres_page_my).withIcon(GoogleMaterial.Icon.gmd_library_books)
                                                .withIdentifier(7),
                                        new SecondaryDrawerItem().withName(R.string.litres_page_search).withIcon(GoogleMaterial.Icon.gmd_search)
                                                .withIdentifier(8),
                                        new SecondaryDrawerItem().withName(R.string.litres_page_hot).withIcon(GoogleMaterial.Icon.gmd_new_releases)
                                                .withIdentifier(9)
                                ),
                        new ExpandableDrawerItem().withName(R.string.other).withIsExpanded(false).withIdentifier(102)
                        .withSelectable(false)
                        .withSubItems(
                                new SecondaryDrawerItem().withName(R.string.import_book).withSelectable(false).withIcon(GoogleMaterial.Icon.gmd_import_export).withIdentifier(29),
                                new SecondaryDrawerItem().withName(R.string.about).withSelectable(false).withIcon(GoogleMaterial.Icon.gmd_info).withIdentifier(11),
                                new SecondaryDrawerItem().withName(R.string.settings).withSelectable(false).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(12),
                                new SecondaryDrawerItem().withName("").withEnabled(false)
                        )
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
                {
                    // Returning true consumes the click so the drawer stays open: this happens for
                    // item 7 without a session id and for the headers at 100 and above. Other
                    // items switch the fragment and return false so the drawer closes.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem)
                    {
                        if (drawerItem.getIdentifier() == 7 && sid.equals("")) {
                            Toast.makeText(MainActivity.this, getString(R.string.need_auth), Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (drawerItem.getIdentifier() < 100){
                            fragmentSelected((int) drawerItem.getIdentifier());
                        } else {
                            return true;
                        }
                        return false;
                    }
                })
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {

                        // Hides the soft keyboard, for example one left open by the search view,
                        // when the drawer slides open. The focus check avoids asking for a window
                        // token when nothing has focus.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if(inputMethodManager != null) {
                            if(getCurrentFocus() != null) {
                                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                        }

                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {}

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {}
                })
                .build();

        // The counts must exist before position 0 is chosen, because fragmentSelected(0) reads
        // countBooks to choose between Placeholder and Books_.
        drawerUpdate();
        fragmentSelected(0);
        openDrawer();

        // Removes StrictMode thread checks for this thread, so disk or network calls made on it
        // are no longer reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    /**
     * Warms Picasso's cache with each cover file on a background thread. It does nothing when the
     * folder is missing (listFiles returns null), empty, or holds 300 files or more.
     */
    private void fetchCovers(){
        new Thread(new Runnable() {
            public void run() {
                File[] list = new File(coverfolder).listFiles();
                if (list != null && list.length > 0 && list.length < 300) {
                    for (File aList : list) {
                        Picasso.with(MainActivity.this.getApplicationContext()).load(aList.getAbsolutePath()).fetch();
                    }
                }
            }
        }).start();
    }

    /**
     * Creates the folders when the first result is granted. A denial, or an empty result array,
     * ends the process through System.exit.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    utils.checkFolders(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * Reloads preferences and recounts badges on each return to this screen, so records added
     * elsewhere show up. This runs only while mSavedInstanceState is null.
     */
    @Override
    public void onResume() {
        utils.loadPref(getBaseContext());
        if(mSavedInstanceState==null)
        {
            drawerUpdate();
        }
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Checked in order: an open drawer is closed first, then a back stack deeper than one entry is
     * popped. Otherwise two presses within 1500 ms exit. Example: a first press at 10000 ms sets
     * timer to 10000; a second press at 11200 exits because 11500 > 11200, while one at 12000 only
     * resets back to 0, so the next press starts over with a toast.
     */
    @Override
    public void onBackPressed()
    {
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        if (drawer.isDrawerOpen())
        {
            drawer.closeDrawer();
        }
        else if(backStack > 1)
        {
            super.onBackPressed();
        }
        else
        {
            if( back == 0 ) {
                Toast.makeText(this, getString(R.string.close_app), Toast.LENGTH_SHORT).show();
                timer = System.currentTimeMillis();
                back = 1;
            }
            else if( back == 1 && timer + 1500 > System.currentTimeMillis() ) {
                back = 0;
                System.exit(0);
            } else if ( back == 1 && timer + 1500 < System.currentTimeMillis() ) {
                back = 0;
            }
        }
    }

    /**
     * The search view is allowed to grow to the full toolbar width. Both submit and each text
     * change rerun showResults with the current query, so suggestions follow every keystroke.
     * Returning false leaves SearchView's default handling in place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.searching).getActionView();
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                showResults(searchView.getQuery().toString(), searchView);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
               showResults(searchView.getQuery().toString(), searchView);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base class handles an item first. Only an unhandled search item falls through to
     * onSearchRequested.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = super.onOptionsItemSelected(item);
        if (!result) {
            int id = item.getItemId();
            if (id == R.id.searching) {
                onSearchRequested();
                result = true;
            }
        }

        return result;
    }

    /**
     * Request codes 1 and 2 come from importImdb and importBook. The chosen path arrives in the
     * picker's "result_file_path" extra. Both imports run on MainAsync, after showProgress, and
     * end with a message to h that hides the progress.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                final String filePath = data.getStringExtra("result_file_path");
                utils.showProgress(MainActivity.this);
                MainAsync.execute(new Runnable(){
                    @Override
                    public void run(){
                        // Each line is split on the three characters quote, comma, quote. So the
                        // line "a","b","c" gives the fields "a, b and c" with the outer quotes
                        // left on the first and last fields. The header row is skipped because its
                        // first field is "position with a leading quote. Fields 1 and 8 are passed
                        // to importVideoRecord. A row with fewer than nine fields throws
                        // ArrayIndexOutOfBoundsException, which stops the loop; the reader is then
                        // closed and success is still reported.
                        FileReader fr;
                        BufferedReader br;
                        String dataRow;
                        ImdbImporter importer;
		                try {
                            fr = new FileReader(filePath);
                            br = new BufferedReader(fr);
                        } catch (FileNotFoundException e) {
                            h.sendMessage(messageCreate(1));
                            return;
                        }
                        try {
                            while ((dataRow = br.readLine()) != null) {
                                String[] dataRecord = dataRow.split("\",\"");
                                if (!dataRecord[0].equals("\"position")) {
                                    importer = new ImdbImporter();
			                        try {
                                        importer.importVideoRecord(dataRecord[1], MainActivity.this, dataRecord[8]);
                                    } catch (ArrayIndexOutOfBoundsException e){
                                        break;
                                    }
                                }
                            }
                            br.close();
                            h.sendMessage(messageCreate(0));
                        }
                        catch (IOException e) {
                            h.sendMessage(messageCreate(1));
                        }
                    }
                });
            }

        }
        // ImportBook.fetch parses the chosen file, and save posts its own result message (0, 1 or
        // 4). Any exception from parsing or saving is logged and reported as result 1 here.
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                final String filePath = data.getStringExtra("result_file_path");
                utils.showProgress(MainActivity.this);
                MainAsync.execute(new Runnable(){
                    @Override
                    public void run(){
                        ImportBook ib = new ImportBook();
                        ImportBook.FictionBook book;
                        try {
                            book = ib.fetch(filePath);
                            save(book);
                        } catch (Exception e) {
                            e.printStackTrace();
                            h.sendMessage(messageCreate(1));
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the position last recorded by fragmentSelected.
     */
    public int getCurrentFragment()
    {
        return this.currentFragment;
    }

    public void openDrawer()
    {
        drawer.openDrawer();
    }

    /**
     * Reads four keys from the "CommonPrefs" preferences. A missing key becomes "", which produces
     * the "Litres ()" label and the bare "₽" balance that callers collapse.
     */
    public void loadUserData() {
        SharedPreferences sPref = getSharedPreferences("CommonPrefs", MODE_PRIVATE);

        litresAccount  = "Litres (" + sPref.getString("Login", "") + ")";
        litresBalance  = "₽" + sPref.getString("balance", "");
        litresPassword = sPref.getString("Password", "");
        sid            = sPref.getString("Sid", "");

    }

    /**
     * Result codes: 0 shows success, recounts the drawer and reloads the current screen; 1 shows
     * an error and reloads the screen; 2 reports no network; 4 reports a book already saved. Any
     * other value only hides the progress, which every path does. Returning false lets Handler's
     * own handleMessage run as well.
     */
    Handler.Callback hc = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle reply = msg.getData();
            switch (reply.getInt("result"))
            {
                case 0:
                    Toast.makeText(getBaseContext(), getString(R.string.success), Toast.LENGTH_LONG).show();
                    drawerUpdate();
                    fragmentSelected(currentFragment);
                    break;
                case 1:
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                    fragmentSelected(currentFragment);
                    break;
                case 2:
                    Toast.makeText(getBaseContext(), getString(R.string.networkUnavailable), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(getBaseContext(), getString(R.string.already_saved), Toast.LENGTH_LONG).show();
                    break;
            }
            utils.hideProgress();

            return false;
        }
    };

    /**
     * Categories "1" to "6" match drawer identifiers 0 to 5 (books, films, multfilms, serials,
     * other video, other), and the badges are updated by those same identifiers. If the category
     * on screen is now empty, it is reselected to show a Placeholder. Example: currentFragment 2
     * with countMultfilms "0" calls fragmentSelected(2). A category going from empty to non-empty
     * is refreshed by hc's own fragmentSelected call instead.
     */
    public void drawerUpdate()
    {
        loadUserData();

        countBooks      = String.valueOf(mDbHelper.fetchRecordsByCategory("1").getCount());
        countFilms      = String.valueOf(mDbHelper.fetchRecordsByCategory("2").getCount());
        countMultfilms  = String.valueOf(mDbHelper.fetchRecordsByCategory("3").getCount());
        countSerials    = String.valueOf(mDbHelper.fetchRecordsByCategory("4").getCount());
        countOtherVideo = String.valueOf(mDbHelper.fetchRecordsByCategory("5").getCount());
        countOther      = String.valueOf(mDbHelper.fetchRecordsByCategory("6").getCount());
        countBooksTodo  = String.valueOf(mDbHelper.fetchRecordsByTodoAndCategory(1,"1").getCount());
        countVideoTodo  = String.valueOf(mDbHelper.fetchRecordsByTodoAndCategory(1,"0").getCount());

        // loadUserData has just rebuilt both strings, so the empty-account collapse from
        // createView must be repeated here.
        if(litresAccount.equals("Litres ()") && litresBalance.equals("₽")){
            litresAccount = "Litres";
            litresBalance = "";
        }

        drawer.updateBadge(0, new StringHolder(countBooks));
        drawer.updateBadge(1, new StringHolder(countFilms));
        drawer.updateBadge(2, new StringHolder(countMultfilms));
        drawer.updateBadge(3, new StringHolder(countSerials));
        drawer.updateBadge(4, new StringHolder(countOtherVideo));
        drawer.updateBadge(5, new StringHolder(countOther));
        drawer.updateBadge(27, new StringHolder(countBooksTodo));
        drawer.updateBadge(28, new StringHolder(countVideoTodo));

        drawer.updateName(104, new StringHolder(litresAccount));
        drawer.updateBadge(6, new StringHolder(litresBalance));

        if (countBooks.equals("0") && currentFragment == 0) {
            fragmentSelected(currentFragment);
        } else if (countFilms.equals("0") && currentFragment == 1) {
            fragmentSelected(currentFragment);
        } else if (countMultfilms.equals("0") && currentFragment == 2) {
            fragmentSelected(currentFragment);
        } else if (countSerials.equals("0") && currentFragment == 3) {
            fragmentSelected(currentFragment);
        } else if (countOtherVideo.equals("0") && currentFragment == 4) {
            fragmentSelected(currentFragment);
        } else if (countOther.equals("0") && currentFragment == 5) {
            fragmentSelected(currentFragment);
        } else if (countBooksTodo.equals("0") && currentFragment == 27) {
            fragmentSelected(currentFragment);
        } else if (countVideoTodo.equals("0") && currentFragment == 28) {
            fragmentSelected(currentFragment);
        }
    }

    /**
     * Saves the choice first, then sets the JVM default locale and updates the base context's
     * resources. Strings looked up after this call use the new language.
     */
    public void changeLang(String lang)
    {
        Locale myLocale = new Locale(lang);
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void saveLocale(String lang)
    {
        SharedPreferences sp = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("Language", lang);
        ed.apply();
    }

    /**
     * With no stored language, picks "ru" when the device default is Russian and "en" otherwise.
     * changeLang then saves that choice, so later starts take the else branch.
     */
    public void loadLocale()
    {
        SharedPreferences sPref = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        String language = sPref.getString("Language", "");
        if (language.equals(""))
        {
            if(Locale.getDefault().getLanguage().equals("ru")){
                changeLang("ru");
            } else {
                changeLang("en");
            }
        }
        else
        {
            changeLang(language);
        }
    }

    /**
     * Opens a fresh adapter on each call and replaces the mDbHelper field, so drawerUpdate and
     * save use the latest one. The suggestion adapter and click listener are also replaced on
     * every call, so only the latest cursor is shown.
     */
    private void showResults(String query, final SearchView searchView)
    {
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        // The query is bound as a parameter, so its quotes need no escaping.
        Cursor cursor = mDbHelper.fetchRecordsByQuery(query);

        searchView.setSuggestionsAdapter(new SearchInfoBinder(getBaseContext(), cursor));

        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            // Reads the clicked row's category and _id, and stores the id in the static
            // BaseFragment.item_id for the detail fragment. Category "1" opens position 18
            // (Book_), "6" opens 26 (Oembed_), and anything else opens 19 (Video_). Returning
            // false lets SearchView also apply its default suggestion handling.
            @Override
            public boolean onSuggestionClick(int position) {

                SQLiteCursor cursor = (SQLiteCursor) searchView.getSuggestionsAdapter().getItem(position);
                String category = cursor.getString(cursor.getColumnIndex("category"));
                BaseFragment.item_id = cursor.getString(cursor.getColumnIndex("_id"));
                switch (category) {
                    case "1" :
                        fragmentSelected(18);
                        break;
                    case "6" :
                        fragmentSelected(26);
                        break;
                    default :
                        fragmentSelected(19);
                }
                return false;
            }
        });
    }

    /**
     * Builds one transaction per call. Most positions replace the container, while 20 to 23 and 31
     * add on top of the current fragment. Every call except position 12 adds a back stack entry
     * and commits, even for positions that only start an activity or picker.
     * commitAllowingStateLoss lets it run after state is saved, such as from the handler. Unknown
     * positions fall back to Books_ as position 0.
     */
    public void fragmentSelected(int position)
    {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        switch (position)
        {
            case 0:
                if (countBooks.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.books));
                } else {
                    t.replace(R.id.container, new Books_());
                }
                currentFragment = 0;
                break;
            case 1:
                if (countFilms.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.films));
                } else {
                    t.replace(R.id.container, new Films_());
                }
                currentFragment = 1;
                break;
            case 2:
                if (countMultfilms.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.multfilms));
                } else {
                    t.replace(R.id.container, new Multfilms_());
                }
                currentFragment = 2;
                break;
            case 3:
                if (countSerials.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.serials));
                } else {
                    t.replace(R.id.container, new Serials_());
                }
                currentFragment = 3;
                break;
            case 4:
                if (countOtherVideo.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.other_video));
                } else {
                    t.replace(R.id.container, new OtherVideo_());
                }
                currentFragment = 4;
                break;
            case 5:
                if (countOther.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.other));
                } else {
                    t.replace(R.id.container, new Other_());
                }
                currentFragment = 5;
                break;
            case 6:
                // Without a session id, the sign-in activity is opened and currentFragment stays
                // as it was.
                if (sid.equals("")) {
                    Intent intent = new Intent(this, LitresAuthActivity.class);
                    startActivity(intent);
                } else {
                    t.replace(R.id.container, new LitresAccount_());
                    currentFragment = 6;
                }
                break;
            case 7:
                t.replace(R.id.container, new LitresMyBook_());
                currentFragment = 7;
                break;
            case 8:
                t.replace(R.id.container, new LitresSearch_());
                currentFragment = 8;
                break;
            case 9:
                t.replace(R.id.container, new LitresHotBook_());
                currentFragment = 9;
                break;
            case 11:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 12:
                // Opens settings and finishes this activity. Returning here skips the commit of
                // the still-empty transaction.
                SettingsActivity_.intent(this).start();
                finish();
                return;
            case 13:
                t.replace(R.id.container, new OmdbSearch_());
                currentFragment = 13;
                break;
            case 17:
                // The CSV picker is offered only when utils.checkNetwork passes; otherwise a short
                // toast is shown.
                if (utils.checkNetwork(this)) {
                    importImdb();
                } else {
                    Toast.makeText(this, getString(R.string.networkUnavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case 18:
                t.replace(R.id.container, new Book_());
                currentFragment = 18;
                break;
            case 19:
                t.replace(R.id.container, new Video_());
                currentFragment = 19;
                break;
            case 20:
                t.add(R.id.container, new BookReviews_());
                currentFragment = 20;
                break;
            case 21:
                t.add(R.id.container, new BookSeries_());
                currentFragment = 21;
                break;
            case 22:
                t.add(R.id.container, new BookLitres_());
                currentFragment = 22;
                break;
            case 23:
                t.add(R.id.container, new OmdbItem_());
                currentFragment = 23;
                break;
            case 26:
                t.replace(R.id.container, new Oembed_());
                currentFragment = 26;
                break;
            case 27:
                if (countBooksTodo.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.book_todo));
                } else {
                    t.replace(R.id.container, new BookTodo_());
                }
                currentFragment = 27;
                break;
            case 28:
                if (countVideoTodo.equals("0")) {
                    t.replace(R.id.container, new Placeholder());
                    toolbar.setTitle(getString(R.string.video_todo));
                } else {
                    t.replace(R.id.container, new VideoTodo_());
                }
                currentFragment = 28;
                break;
            case 29:
                importBook();
                break;
            case 30:
                t.replace(R.id.container, new KinopoiskSearch_());
                currentFragment = 30;
                break;
            case 31:
                t.add(R.id.container, new KinopoiskItem_());
                currentFragment = 31;
                break;
            default:
                t.replace(R.id.container, new Books_());
                currentFragment = 0;
        }

        t.addToBackStack(null);
        t.commitAllowingStateLoss();
    }

    /**
     * Refreshes only the session id from preferences, leaving the account label and balance
     * untouched.
     */
    public void loadSid() {
        SharedPreferences sPref = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        sid = sPref.getString("Sid", "");
    }

    /**
     * Opens the file picker for names ending in lowercase ".csv"; the regex is case-sensitive, so
     * "LIST.CSV" is not listed. The chosen file arrives in onActivityResult under request code 1.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void importImdb(){
        new MaterialFilePicker()
                .withActivity(this)
                .withRequestCode(1)
                .withFilter(Pattern.compile(".*\\.csv$"))
                .start();
    }

    /**
     * Same as importImdb but for names ending in ".fb2", returned under request code 2.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void importBook(){
        new MaterialFilePicker()
                .withActivity(this)
                .withRequestCode(2)
                .withFilter(Pattern.compile(".*\\.fb2$"))
                .start();
    }

    /**
     * Runs on a MainAsync worker, and all user feedback goes through h. A book with the same
     * category "1", title and annotation counts as a duplicate: it posts 4 and returns false.
     * Otherwise it inserts the record, reads back its id, writes the decoded cover to "<id>.jpg"
     * and stores that path. An IOException from opening or closing the file stream propagates to
     * the caller.
     */
    private boolean save(ImportBook.FictionBook book) throws IOException {

        Cursor c = mDbHelper.fetchNoteWithData("1", book.getDescription().getBookTitle(), book.getDescription().getAnnotation());
        if( c.getCount() > 0 )
        {
            h.sendMessage(messageCreate(4));
            c.close();
            return false;
        } else {
            mDbHelper.createNote("1", utils.currentTime(),"",
                    book.getDescription().getBookTitle(), book.getDescription().getAuthorName(), "",
                    "", "", book.getDescription().getAnnotation(), "","","",
                    "","0","file","","","",0.0,"","","", 1, 0, 0, "");

            // The new row's id is found by repeating the duplicate lookup and taking column 0. It
            // names the cover file, so id 42 gives "42.jpg".
            String item_id = mDbHelper.fetchNoteWithData("1", book.getDescription().getBookTitle(), book.getDescription().getAnnotation()).getString(0);

            String name = item_id + ".jpg";

            File file = new File(MainActivity.coverfolder + name);
            // The stream is opened before the cover is checked. If the first cover entry is null,
            // an empty file remains and its path is still stored below. An empty cover list throws
            // inside the try, so result 1 is posted after the record was already inserted.
            FileOutputStream fos = new FileOutputStream(file);

            try
            {
                if (book.getCover().get(0) != null){
                    fos.write(Base64.decode(book.getCover().get(0).toString(), Base64.DEFAULT));
                    fos.flush();
                }
            }
            catch (Exception e)
            {
                Log.d("Exception",e.toString());
                h.sendMessage(messageCreate(1));
                return false;
            }
            finally
            {
                fos.close();
            }
            mDbHelper.updateNoteCover(Long.parseLong(item_id), MainActivity.coverfolder + name);
            c.close();
            h.sendMessage(messageCreate(0));
            return true;
        }
    }

    /**
     * Takes a message from h's pool and stores the code under "result", the key hc reads. It needs
     * h, so it can only be used after createView.
     */
    private Message messageCreate(int result) {
        Message msgObj = h.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("result", result);
        msgObj.setData(b);
        return msgObj;
    }

}
