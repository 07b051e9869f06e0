/*
 * Base fragment that other screens extend. It binds SQLite note rows to swipe lists and handles
 * tap and long-press menus on those rows: comment and rate, toggle status, share, and delete along
 * with the row's files. It copies a LitRes, OMDb or Kinopoisk search result into a new database
 * row and downloads its cover. It also signs in to LitRes and keeps the account in
 * SharedPreferences. Screens pass selection state to each other through public static fields such
 * as item_id, category and the book detail fields, written here and read after
 * mainActivity.fragmentSelected switches screens. The @EFragment, @Background, @UiThread and @Bean
 * annotations are processed by AndroidAnnotations, so those methods run on the stated thread only
 * when called through the generated subclass.
 */
package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.himangi.imagepreview.ImagePreviewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.Utils;
import kava.mymedia.Utils_;
import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.adapter.ViewBinder;
import kava.mymedia.kinopoisk.SearchKinopoiskResult;
import kava.mymedia.kinopoisk.SingleVideoFromKinopoiskAdapter;
import kava.mymedia.litres.AuthResultLitres;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.BooksInfoAdapter;
import kava.mymedia.litres.SearchBooksInfoAdapter;
import kava.mymedia.omdb.SingleVideoFromOmdbAdapter;
import kava.mymedia.omdb.SingleVideoResult;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BaseFragment extends Fragment {

    // affiliate parameter appended to LitRes book links
    private static final String partnerSuffix = "&lfrom=PARTNER_ID";

    /**
     * Static fields are shared by every instance of this class and its subclasses. A screen writes
     * them before switching, and the next screen reads them. They live only as long as the process
     * does.
     */
    public static String exrating = "0";
    public static String videourl;
    public static String fragment = "0";
    public static String sourceurl = "";
    // кинопоиск
    public static String kinopoisk_trailer_url = "not found";
    // литрес
    public static String sid = "";
    public static String acc = "";
    public static String hubid = "";
    public static String key = "";
    public static String balance = "";
    public static int todo_status;
    public static String type = "";
    public static String price;
    public static String coverurl = "";
    public static String annotation = "";
    public static String query = "";
    public static String dataurl = "";
    public static String author = "";
    public static String recenses = "";
    public static String payed = "";
    public static String name = "";
    public static String email = "";
    public static String phone = "";
    public static String city = "";
    public static String id = "";
    public static String birthday = "";
    public static String rate = "";
    public static String userrate = "";
    public static String pass = "";
    public static String bonusbalance = "";

    public static String search_title = "";
    public static String year = "";
    /**
     * Row id of the selected or newly saved record, kept as text. It is set from the text0 view on
     * a row tap or long press, and from the new row after each save. The cover Target reads it
     * when naming the JPEG it writes.
     */
    public static String item_id = "";
    public static String genre = "";
    public static String sort = "";
    public static String anno = "";
    public static int watchedseries;
    public static int watchedseason;
    public static String actors = "";
    public static String videosourceurl = "";
    public static String seriesid = "";
    public static String sourcetype = "";
    public static String videoid = "";
    /**
     * Set by fillData and fillTodoData to the list's category, and by saveOmdbItem and
     * saveKinopoiskItem to the category chosen for the new row.
     */
    public static String category;
    public static String newcoverurl = "";
    public static String localcoverurl = "";
    public static String bookurl = "";
    public static String seriesnumber = "";
    public static String id_cover = "";
    public static String rating = "0";
    public static String date;
    public static String twoannotation = "";
    public static int in;
    public static String title = "";
    public static String seriesname = "";
    public static String myStatus = "";
    public static String comments = "";
    public static String status = "";
    public static String hotStatus = "";
    /**
     * Opened in onCreate and used by the dialogs and save methods; the long-press listener in
     * fillTodoData replaces it with a new helper opened on the row view's context.
     */
    protected NotesDbAdapter mDbHelper;
    public EditText edittext_login;
    public SearchBooksInfoAdapter bookadapter;
    public BooksInfoAdapter mybookadapter;
    public SearchBooksInfoAdapter hotbookadapter;
    /**
     * Injected by the AndroidAnnotations generated subclass, not by this class.
     */
    @Bean
    Utils utils;
    public ArrayList<BookResultLitres> bookResultLitres = new ArrayList<BookResultLitres>();
    public ArrayList<BookResultLitres> myBookResultLitres = new ArrayList<BookResultLitres>();
    public ArrayList<BookResultLitres> hotBookResultLitres = new ArrayList<BookResultLitres>();
    public ProgressDialog progress;
    public Toolbar toolbar;
    public BookResultLitres.Book myBook;
    public BookResultLitres.Book book;
    public BookResultLitres.Book hotBook;
    public BookResultLitres.CatalitFb2Books myBookList;
    public BookResultLitres.CatalitFb2Books hotBookList;
    public BookResultLitres.CatalitFb2Books allHotBooks;
    public BookResultLitres.CatalitFb2Books bookList;
    /**
     * Last list bound by fillData or fillTodoData. The dialog actions call invalidateViews on it
     * after changing rows, so it must be set before any of them run.
     */
    private SwipeMenuListView list;
    /**
     * Set once in onCreate; the cast requires the host activity to be a MainActivity.
     */
    public MainActivity mainActivity;


    /**
     * Prepares the shared database helper and the host reference before any list is bound or any
     * item is saved.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the calling thread a policy that permits every operation, so StrictMode does not
        // flag the synchronous database queries and file work done from this fragment.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        mainActivity = (MainActivity) getActivity();

    }

    /**
     * Binds every row of the given category to lst. A tap stores the row's id in item_id and asks
     * MainActivity for a screen chosen by the captured cat: "1" gives 18, "6" gives 26, and any
     * other value gives 19.
     */
    protected void fillData(String cat, SwipeMenuListView lst) {
        list = lst;
        // The static field is updated for other screens, but the click listener below switches on
        // the captured parameter cat, not on this field.
        category = cat;
        refreshData(category, lst);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The text0 view of each row holds the record id as text. It is stored before
                // fragmentSelected so the next screen can read it.
                item_id = ((TextView) view.findViewById(R.id.text0)).getText().toString();
                switch (cat) {
                    case "1":
                        mainActivity.fragmentSelected(18);
                        break;
                    case "6":
                        mainActivity.fragmentSelected(26);
                        break;
                    default:
                        mainActivity.fragmentSelected(19);
                        break;
                }


            }
        });
    }

    /**
     * Same as fillData, but the rows come from refreshTodoData. A long press also opens
     * editDialogTodo with a five-action menu on the pressed row.
     */
    void fillTodoData(String cat, SwipeMenuListView lst) {
        list = lst;
        category = cat;
        refreshTodoData(category, lst);
        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // As in fillData, item_id is set before the screen switch that reads it.
                item_id = ((TextView) view.findViewById(R.id.text0)).getText().toString();
                switch (cat) {
                    case "1":
                        mainActivity.fragmentSelected(18);
                        break;
                    case "6":
                        mainActivity.fragmentSelected(26);
                        break;
                    default:
                        mainActivity.fragmentSelected(19);
                        break;
                }
            }
        });
        lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's item is used as a Cursor, so the dialog reads the long-pressed
                // row's columns from it.
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                // editDialogTodo's delete action relies on this value rather than on the cursor's
                // _id column.
                item_id = ((TextView) view.findViewById(R.id.text0)).getText().toString();
                // Replaces the field helper, so the dialog actions that follow use a helper opened
                // on this view's context.
                mDbHelper = new NotesDbAdapter(view.getContext());
                mDbHelper.open();
                // Both arrays list five entries in the same order and differ only in the second
                // label, so editDialogTodo's option indices 0 to 4 mean the same action for every
                // category.
                if (cat.equals("1")) {
                    CharSequence[] items = {
                            getString(R.string.comment_item),
                            getString(R.string.item_readed),
                            getString(R.string.share_item),
                            getString(R.string.todo_delete),
                            getString(R.string.list_dialog_delete)
                    };
                    editDialogTodo(cursor, items);

                } else {
                    if (!cat.equals("1")) {
                        CharSequence[] items = {
                                getString(R.string.comment_item),
                                getString(R.string.watched_item),
                                getString(R.string.share_item),
                                getString(R.string.todo_delete),
                                getString(R.string.list_dialog_delete)
                        };
                        editDialogTodo(cursor, items);
                    }
                }
                // Returning true marks the long press as consumed, so the list does not also
                // deliver a normal item click for it.
                return true;
            }
        });
    }

    /**
     * Each call opens its own helper and hands the new cursor to the activity with
     * startManagingCursor, which ties the cursor to the activity's lifecycle.
     */
    private void refreshData(String category, ListView lst) {
        NotesDbAdapter mDbHelper = new NotesDbAdapter(getActivity().getBaseContext());
        mDbHelper.open();
        Cursor mNotesCursor = mDbHelper.fetchDataWithCategory(category);
        getActivity().startManagingCursor(mNotesCursor);
        lst.setAdapter(new ViewBinder(getActivity(), mNotesCursor));
    }

    private void refreshTodoData(String category, ListView lst) {
        NotesDbAdapter mDbHelper = new NotesDbAdapter(getActivity().getBaseContext());
        mDbHelper.open();
        Cursor mNotesCursor = mDbHelper.fetchRecordsByTodoAndCategory(1, category);
        getActivity().startManagingCursor(mNotesCursor);
        lst.setAdapter(new ViewBinder(getActivity(), mNotesCursor));
    }

    /**
     * Performs the menu action at index position on the row the cursor is on, for a caller that
     * built its own menu. Category "6" rows get their own branch, and the only differences lie in
     * refresh handling, share text and delete.
     */
    void editDialog(final Cursor cursor, int position) {
        final String itemCategory = cursor.getString(cursor.getColumnIndex("category"));
        final String comm = cursor.getString(cursor.getColumnIndex("comments"));
        final String itemUserrate = cursor.getString(cursor.getColumnIndex("userrate"));
        final String itemtitle = cursor.getString(cursor.getColumnIndex("title"));
        final String rowid = cursor.getString(cursor.getColumnIndex("_id"));
        final String author = cursor.getString(cursor.getColumnIndex("author"));
        final String bookurl = cursor.getString(cursor.getColumnIndex("bookurl"));
        // In the category "6" branch, sharing sends the sourcetype column instead of a URL, and
        // deleting removes only the cover file.
        if (itemCategory.equals("6")) {

            switch (position) {
                case 0: {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // The callback is empty here, so after saving, the only refresh comes from
                    // createInputAlert itself (flag 0), and the drawer is not updated.
                    createInputAlert(rowId, comm, itemUserrate, cursor, 0, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail() {
                        }
                    });

                    break;
                }

                case 1: {
                    if (cursor.getString(14).equals("1")) {
                        mDbHelper.updateStatus(Long.parseLong(cursor.getString(0)), "0");
                        mDbHelper.updateTodo(Long.parseLong(cursor.getString(0)), 1);
                    } else {
                        if (cursor.getString(14).equals("0")) {
                            mDbHelper.updateStatus(Long.parseLong(cursor.getString(0)), "1");
                            mDbHelper.updateTodo(Long.parseLong(cursor.getString(0)), 0);
                            // This write targets the row named by the _id column, while the two
                            // writes before it target the row named by column 0.
                            mDbHelper.updateTodo(Long.parseLong(rowid), 2);
                        }
                    }
                    updateDrawer();
                    // Requerying reloads the changed values, and invalidateViews redraws the
                    // visible rows from the refreshed cursor.
                    cursor.requery();
                    list.invalidateViews();
                    break;
                }

                case 2: {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The shared text is the label, the quoted title, the sourcetype value and the
                    // closing app line, each on its own line.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_video) + "\n\"" + itemtitle + "\"\n" + cursor.getString(cursor.getColumnIndex("sourcetype")) + "\n"
                            + getString(R.string.shared_from_mymedia));
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                    break;
                }
                case 3: {
                    // The coverurl column holds a local path, which the save methods set to
                    // coverfolder plus the row id plus ".jpg". The file is removed before the row
                    // so its path can still be read.
                    File coverFile = new File(cursor.getString(cursor.getColumnIndex("coverurl")));
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }

                    // The list refresh, success toast and drawer update happen only when
                    // deleteNote returns true; otherwise an error toast is shown.
                    if (mDbHelper.deleteNote(Long.valueOf(rowid))) {
                        cursor.requery();
                        list.invalidateViews();
                        Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                        mainActivity.drawerUpdate();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    updateDrawer();
                    break;
                }

            }
        } else {
            switch (position) {
                case 0: {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Unlike the category "6" branch, a successful save here also requeries,
                    // updates the drawer and redraws the list.
                    createInputAlert(rowId, comm, itemUserrate, cursor, 0, new Callback() {
                        @Override
                        public void onSuccess() {
                            cursor.requery();
                            updateDrawer();
                            list.invalidateViews();
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                    break;
                }
                case 1: {
                    if (cursor.getString(14).equals("1")) {
                        mDbHelper.updateStatus(Long.parseLong(cursor.getString(0)), "0");
                        mDbHelper.updateTodo(Long.parseLong(cursor.getString(0)), 1);
                    } else {
                        if (cursor.getString(14).equals("0")) {
                            mDbHelper.updateStatus(Long.parseLong(cursor.getString(0)), "1");
                            mDbHelper.updateTodo(Long.parseLong(cursor.getString(0)), 0);
                            mDbHelper.updateTodo(Long.parseLong(rowid), 2);
                        }
                    }
                    updateDrawer();
                    cursor.requery();
                    list.invalidateViews();
                    break;
                }
                case 2: {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // Category "1" rows share the title, author and bookurl; for LitRes saves,
                    // bookurl already carries partnerSuffix. The break stops the code from also
                    // sending the video text below.
                    if (itemCategory.equals("1")) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_book) + "\n\"" + itemtitle + "\" - " + author + "\n" + bookurl + "\n\n" + getString(R.string.shared_from_mymedia));
                        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                        break;
                    }
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_video) + "\n\"" + itemtitle + "\"\n" + bookurl + "\n" + getString(R.string.shared_from_mymedia));
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                    break;
                }

                case 3: {
                    File coverFile = new File(cursor.getString(cursor.getColumnIndex("coverurl")));
                    // Downloaded book and fragment archives are named after the hubid column in
                    // their folders. Each file, including the cover, is deleted only if it exists.
                    File bookFile = new File(MainActivity.booksfolder + cursor.getString(cursor.getColumnIndex("hubid")) + ".zip");
                    File fragmentFile = new File(MainActivity.fragmentsfolder + cursor.getString(cursor.getColumnIndex("hubid")) + ".zip");

                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                    if (bookFile.exists()) {
                        bookFile.delete();
                    }
                    if (fragmentFile.exists()) {
                        fragmentFile.delete();
                    }
                    if (mDbHelper.deleteNote(Long.valueOf(rowid))) {
                        cursor.requery();
                        list.invalidateViews();
                        Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    // The drawer is refreshed whether or not the row was deleted.
                    mainActivity.drawerUpdate();
                    break;
                }

            }
        }
    }

    private void editDialogTodo(final Cursor cursor, CharSequence[] e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String itemCategory = cursor.getString(cursor.getColumnIndex("category"));
        final String comm = cursor.getString(cursor.getColumnIndex("comments"));
        final String itemUserrate = cursor.getString(cursor.getColumnIndex("userrate"));
        final String itemtitle = cursor.getString(cursor.getColumnIndex("title"));
        final String author = cursor.getString(cursor.getColumnIndex("author"));
        final String bookurl = cursor.getString(cursor.getColumnIndex("bookurl"));
        builder.setItems(e, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int option) {
                switch (option) {
                    case 0: {
                        int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                        // The empty callback means only createInputAlert's own requery (flag 0)
                        // refreshes the list after saving.
                        createInputAlert(rowId, comm, itemUserrate, cursor, 0, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                        break;
                    }
                    case 1: {
                        // The row is taken from column 0 of the cursor, not from the _id column by
                        // name.
                        mDbHelper.updateTodo(Long.parseLong(cursor.getString(0)), 0);
                        cursor.requery();
                        list.invalidateViews();
                        updateDrawer();
                        break;
                    }

                    case 2: {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Same two share texts as editDialog: category "1" adds the author line,
                        // and every other category shares the title and bookurl.
                        if (itemCategory.equals("1")) {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_book) + "\n\"" + itemtitle + "\" - " + author + "\n" + bookurl + "\n\n" + getString(R.string.shared_from_mymedia));
                            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                        } else {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_video) + "\n\"" + itemtitle + "\"\n" + bookurl + "\n" + getString(R.string.shared_from_mymedia));
                            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                        }
                        break;
                    }

                    case 3: {
                        mDbHelper.updateTodo(Long.parseLong(cursor.getString(0)), 3);
                        cursor.requery();
                        list.invalidateViews();
                        updateDrawer();
                        break;
                    }
                    case 4: {
                        File coverFile = new File(cursor.getString(cursor.getColumnIndex("coverurl")));
                        // Files are named after hubid, as in editDialog; each file, cover
                        // included, is removed only if present.
                        File bookFile = new File(MainActivity.booksfolder + cursor.getString(cursor.getColumnIndex("hubid")) + ".zip");
                        File fragmentFile = new File(MainActivity.fragmentsfolder + cursor.getString(cursor.getColumnIndex("hubid")) + ".zip");

                        if (coverFile.exists()) {
                            coverFile.delete();
                        }

                        if (bookFile.exists()) {
                            bookFile.delete();
                        }
                        if (fragmentFile.exists()) {
                            fragmentFile.delete();
                        }

                        // Deletes the row whose id is in item_id, which the long-press listener
                        // set from the row's text0 view just before opening this dialog.
                        if (mDbHelper.deleteNote(Long.valueOf(item_id))) {
                            Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                            cursor.requery();
                            list.invalidateViews();
                            mainActivity.drawerUpdate();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }
                }
            }
        });

        builder.create().show();
    }

    /**
     * Restores only the LitRes session id. It is an empty string when nothing has been saved under
     * "Sid".
     */
    public void loadSid() {
        final SharedPreferences prefs = getActivity().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        sid = prefs.getString("Sid", "");
    }

    /**
     * Takes the book from bookadapter1 when it is non-null, otherwise from mybookadapter1, so at
     * least one must be non-null. The book's details are copied into the static fields, then
     * screen 22 is selected, which reads them.
     */
    void getBookItem(int position, SearchBooksInfoAdapter bookadapter1, BooksInfoAdapter mybookadapter1) {
        BookResultLitres.Book book1;
        if (bookadapter1 != null) {
            book1 = bookadapter1.getItem(position);
        } else {
            book1 = mybookadapter1.getItem(position);
        }
        author = book1.getAuthorName();
        annotation = book1.getAnnotation();
        twoannotation = book1.getTwoAnnotation();
        date = book1.getDate();
        title = book1.getBookTitle();
        // The suffix begins with "&", so it joins the link as an extra query parameter.
        bookurl = book1.getSrcUrl() + partnerSuffix;
        dataurl = book1.getUrl();
        coverurl = book1.getCover();
        hubid = book1.getHubId();
        price = book1.getEndPrice();
        type = book1.getType();
        fragment = book1.getFragment();
        payed = book1.getPayed();
        recenses = book1.getRecenses();
        rating = book1.getRating();
        seriesid = book1.getSeriesId();
        seriesname = book1.getSeriesName();
        seriesnumber = book1.getSeriesNumber();
        mainActivity.fragmentSelected(22);
    }

    /**
     * Saves a LitRes book as a category "1" row with source "litres", unless one with the same
     * title and joined annotations already exists. In that case a toast is shown and false is
     * returned. The local variables shadow the static fields, so only the book and item_id fields
     * change.
     */
    boolean saveBookItem(int position, SearchBooksInfoAdapter bookadapter1, BooksInfoAdapter mybookadapter1, int status) { // books info
        if (bookadapter1 != null) {
            book = bookadapter1.getItem(position);
        } else {
            book = mybookadapter1.getItem(position);
        }
        String author = book.getAuthorName();
        String annotation = book.getAnnotation();
        String twoannotation = book.getTwoAnnotation();
        String date = book.getDate();
        String title = book.getBookTitle();
        String bookurl = book.getSrcUrl() + partnerSuffix;
        String dataurl = book.getUrl();
        String coverurl = book.getCover();
        String hubid = book.getHubId();
        String rating = book.getRating();
        String seriesid = book.getSeriesId();
        String seriesname = book.getSeriesName();
        String seriesnumber = book.getSeriesNumber();

        // A duplicate is any row matching category "1", this title and annotation plus
        // twoannotation joined with no separator.
        Cursor c = mDbHelper.fetchNoteWithData("1", title, annotation + twoannotation);

        if (c.getCount() > 0) {
            Toast.makeText(getContext(), getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
            return false;
        } else {

            // The row stores the joined annotations, the current time, hubid, both URLs, the
            // series fields and the status passed in.
            mDbHelper.createNote("1", Utils_.getInstance_(getContext()).currentTime(), "",
                    title, author, date, rating, "", annotation + twoannotation,
                    "", hubid, "", "", "0", "litres",
                    dataurl, bookurl, "", 0.0, seriesid, seriesname, seriesnumber, status, 0, 0, "");
            // The new row's id is found by repeating the duplicate query and reading column 0, and
            // it goes into item_id so the cover Target names the file after it.
            item_id = (mDbHelper.fetchNoteWithData("1", title, annotation + twoannotation)).getString(0);
            // For item_id "42", the path is coverfolder + "42.jpg", the same name the Target
            // writes. The path is stored before the download starts.
            String coverfile = MainActivity.coverfolder + item_id + ".jpg";
            mDbHelper.updateNoteCover(Long.parseLong(item_id), coverfile);
            // Runs after item_id is set, because the download result is written to a file named
            // from item_id.
            saveCover(coverurl);
            mainActivity.drawerUpdate();
            return true;
        }
    }

    /**
     * Saves an OMDb result as a new row, setting the static detail fields along the way. A type
     * containing "movie" gives category "2", "series" gives "4", and anything else gives "5". A
     * genre containing "Animation" then overrides the category to "3"; for example, type "movie"
     * with genre "Animation, Comedy" ends as "3". Returns false with a toast when a matching row
     * exists.
     */
    boolean saveOmdbItem(int position, SingleVideoFromOmdbAdapter singleVideoFromOmdbAdapter, int todo) {
        SingleVideoResult singleVideoResult = singleVideoFromOmdbAdapter.getItem(position);
        title = singleVideoResult.getTitle();
        actors = singleVideoResult.getActors();
        year = singleVideoResult.getYear_release();
        genre = singleVideoResult.getGenre();
        rating = singleVideoResult.getRating();
        if (singleVideoResult.getType().contains("movie")) {
            category = "2";
        } else {
            if (singleVideoResult.getType().contains("series")) {
                category = "4";
            } else {
                category = "5";
            }
        }
        // The null check keeps contains from being called on a missing genre; a null genre leaves
        // the type-based category in place.
        if (singleVideoResult.getGenre() != null)
            if (singleVideoResult.getGenre().contains("Animation")) category = "3";
        type = singleVideoResult.getType();
        videoid = singleVideoResult.getImdbid();
        videosourceurl = "https://www.imdb.com/title/" + singleVideoResult.getImdbid() + "/";
        coverurl = singleVideoResult.getCover();
        // The cover URL goes through utils replaceUrl before download. The unmodified URL stays in
        // coverurl.
        newcoverurl = Utils_.getInstance_(getContext()).replaceUrl(coverurl);
        annotation = singleVideoResult.getAnno();
        // Duplicates are matched by category, title and annotation, so the same title under
        // another category is saved as a new row.
        Cursor c = mDbHelper.fetchNoteWithData(category, title, annotation);
        if (c.getCount() > 0) {
            Toast.makeText(getActivity(), R.string.already_saved, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mDbHelper.createNote(category, Utils_.getInstance_(getContext()).currentTime(), genre, title,
                    "", year, rating, actors, annotation, videoid, "", "", type, "0", "omdb", sourceurl, videosourceurl, "",
                    0.0, "", "", "", todo, 0, 0, "");
            // As in saveBookItem, the new row's id is read back with the same lookup and becomes
            // item_id and the cover file name.
            item_id = (mDbHelper.fetchNoteWithData(category, title, annotation)).getString(0);
            localcoverurl = MainActivity.coverfolder + item_id + ".jpg";
            mDbHelper.updateNoteCover(Long.parseLong(item_id), localcoverurl);
            saveCover(newcoverurl);
            updateDrawer();
            return true;
        }
    }

    /**
     * Saves a Kinopoisk movie as a new row, with an empty actors field and the trailer URL as the
     * last createNote argument. A description containing "аниме" gives category "3". Otherwise a
     * name_ru containing "(сериал)" gives "4", and anything else gives "2". Returns false with a
     * toast when a matching row exists.
     */
    public boolean saveKinopoiskItem(int position, SingleVideoFromKinopoiskAdapter singleVideoFromKinopoiskAdapter, int todo) {
        SearchKinopoiskResult.Movie kinopoiskResult = singleVideoFromKinopoiskAdapter.getItem(position);
        title = kinopoiskResult.getTitle();
        actors = "";
        year = kinopoiskResult.getYear();
        genre = kinopoiskResult.getGenre();
        rating = kinopoiskResult.getRating();
        if (kinopoiskResult.getDescription().contains("аниме")) {
            category = "3";
        } else {
            if (kinopoiskResult.getName_ru().contains("(сериал)")) {
                category = "4";
            } else {
                category = "2";
            }
        }
        type = kinopoiskResult.getType();
        videoid = String.valueOf(kinopoiskResult.getId());
        videosourceurl = "https://www.kinopoisk.ru/film/" + videoid + "/";
        coverurl = kinopoiskResult.getPoster();
        annotation = kinopoiskResult.getDescription();
        kinopoisk_trailer_url = kinopoiskResult.getVideoURL();
        Cursor c = mDbHelper.fetchNoteWithData(category, title, annotation);
        if (c.getCount() > 0) {
            Toast.makeText(getActivity(), R.string.already_saved, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mDbHelper.createNote(category, Utils_.getInstance_(getContext()).currentTime(), genre, title,
                    "", year, rating, actors, annotation, videoid, "", "", type, "0", "kinopoisk", sourceurl, videosourceurl, "",
                    0.0, "", "", "", todo, 0, 0, kinopoisk_trailer_url);
            // The new row's id is read back with the same lookup used for the duplicate check,
            // then used for item_id and the cover path.
            item_id = (mDbHelper.fetchNoteWithData(category, title, annotation)).getString(0);
            localcoverurl = MainActivity.coverfolder + item_id + ".jpg";
            mDbHelper.updateNoteCover(Long.parseLong(item_id), localcoverurl);
            // Unlike saveOmdbItem, the poster URL is downloaded as received.
            saveCover(coverurl);
            updateDrawer();
            return true;
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; does nothing when no view has
     * focus.
     */
    protected void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state, so it hides the keyboard if it is already
     * showing. Nothing happens when no view has focus.
     */
    public void showSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Result hook for createInputAlert and authOnLitres. authOnLitres calls it on its background
     * thread.
     */
    public interface Callback {
        void onSuccess();

        void onFail();
    }

    void createInputAlert(final int rowId, String commnt, String userrate, final Cursor cursor, final int flag, final Callback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the dialog supplies the container through setView.
        View alertDialogLayout = layoutInflater.inflate(R.layout.newcommentdialog, null);
        final EditText comm = alertDialogLayout.findViewById(R.id.commentBodyDialog);
        final EditText rate = alertDialogLayout.findViewById(R.id.commRating);
        if ((!userrate.equals("0")) && (!userrate.equals("n/a")) && (!userrate.equals(""))) {
            rate.setText(userrate);
        } else {
            rate.setText("");
        }
        if (commnt.equals(getString(R.string.info_unavailable))) {
            comm.setText("");
        } else {
            comm.setText(commnt);
        }

        alertDialogBuilder
                .setView(alertDialogLayout)
                .setPositiveButton(getString(R.string.dialog_add_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String commBody = comm.getText().toString();
                                Double commntRate;
                                // An empty rating is saved as 0.0; otherwise the text is parsed,
                                // so "7.5" is stored as 7.5.
                                if (rate.getText().toString().equals(""))
                                    commntRate = 0.0;
                                else
                                    commntRate = Double.valueOf(rate.getText().toString());
                                saveRate(rowId, commBody, commntRate);
                                dialog.dismiss();
                                mDbHelper.updateStatus(rowId, "1");
                                mDbHelper.updateTodo(rowId, 2);
                                // Only flag 0 refreshes the list here; every call in this class
                                // passes 0.
                                if (flag == 0) {
                                    cursor.requery();
                                    list.invalidateViews();
                                }
                                callback.onSuccess();
                            }
                        })
                .setNegativeButton(getString(R.string.dialog_cancel_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Cancel also reports onSuccess, and this dialog never calls
                                // onFail, so callers cannot tell a cancel from a save.
                                callback.onSuccess();
                            }
                        });

        alertDialogBuilder.show();
    }

    /**
     * Writes the comment text and numeric rating to the row with the given id.
     */
    private void saveRate(int id, String commBody, Double commntRate) {
        mDbHelper.updateUserRate(id, commBody, commntRate);
    }

    /**
     * Stores the path in the static coverurl and opens the image preview with a one-image list
     * starting at index 0.
     */
    void openCover(String coverurls) {
        coverurl = coverurls;
        ArrayList<String> imagesArray = new ArrayList<String>();
        imagesArray.add(coverurl);
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.IMAGE_LIST, imagesArray);
        intent.putExtra(ImagePreviewActivity.CURRENT_ITEM, 0);
        startActivity(intent);
    }


    /**
     * Runs on a background thread when called through the generated subclass. It sends the current
     * sid with the URL-encoded login and password. A non-empty sid in the reply counts as success:
     * the account fields are copied into the static fields and saved. An empty sid or any
     * exception calls onFail. The callback runs on the background thread.
     */
    @Background
    public void authOnLitres(final String login, final String pass, final Callback callback) {
        AuthResultLitres authResultLitres = new AuthResultLitres();
        try {
            // String.valueOf turns a null login or password into "null" before encoding.
            // URLEncoder turns "a b@x" into "a+b%40x".
            AuthResultLitres.UserInfo userInfo = authResultLitres.fetch(new URL("https://robot.litres.ru/pages/catalit_authorise/?sid="
                    + sid + "&login=" + URLEncoder.encode(String.valueOf(login), "UTF-8")
                    + "&pwd=" + URLEncoder.encode(String.valueOf(pass), "UTF-8")));
            if (!userInfo.getSid().equals("")) {
                sid = userInfo.getSid();
                date = Utils_.getInstance_(getContext()).currentTime();
                acc = userInfo.getLogin();
                name = userInfo.getName();
                email = userInfo.getMail();
                phone = userInfo.getPhone();
                city = userInfo.getCity();
                birthday = userInfo.getBirthday();
                balance = userInfo.getBalance();
                bonusbalance = userInfo.getBonuses();
                id = userInfo.getUserId();
                // The login and password are stored exactly as the caller passed them, along with
                // the sign-in time as the last update.
                saveUserData(userInfo.getSid(), login, pass, userInfo.getName(), userInfo.getMail(), userInfo.getPhone(), userInfo.getCity(),
                        userInfo.getBirthday(), date, userInfo.getBalance(), id, userInfo.getBonuses());
                callback.onSuccess();
            } else {
                callback.onFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    /**
     * Restores the account fields saved by saveUserData, using "" for any missing key. The stored
     * "Lastupdate" is not read back.
     */
    void loadUserData() {
        final SharedPreferences prefs = getActivity().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        sid = prefs.getString("Sid", "");
        acc = prefs.getString("Login", "");
        name = prefs.getString("Name", "");
        email = prefs.getString("Email", "");
        phone = prefs.getString("Phone", "");
        city = prefs.getString("City", "");
        birthday = prefs.getString("Birthday", "");
        balance = prefs.getString("balance", "");
        id = prefs.getString("id", "");
        pass = prefs.getString("Password", "");
        bonusbalance = prefs.getString("bonuses", "");
    }

    /**
     * Writes every account field under keys that loadUserData reads back exactly, including the
     * lowercase "balance", "bonuses" and "id". apply saves in the background without returning a
     * result.
     */
    void saveUserData(String sid, String login, String pass, String name, String email, String phone, String city,
                      String birthday, String date, String balance, String id, String bonuses) {
        final SharedPreferences prefs = getActivity().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // writing data to SharedPreferrences
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Sid", sid);
        editor.putString("Login", login);
        editor.putString("Password", pass);
        editor.putString("Name", name);
        editor.putString("Email", email);
        editor.putString("Phone", phone);
        editor.putString("City", city);
        editor.putString("Birthday", birthday);
        editor.putString("Lastupdate", date);
        editor.putString("balance", balance);
        editor.putString("bonuses", bonuses);
        editor.putString("id", id);
        editor.apply();

    }

    /**
     * Posted to the main thread by the generated subclass, so background work such as authOnLitres
     * can call it.
     */
    @UiThread
    public void updateDrawer() {
        ((MainActivity) getActivity()).drawerUpdate();
    }


    /**
     * Posted to the main thread, so it can be called from background methods.
     */
    @UiThread
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * item_id starts as "" and is only ever set to text, so MainActivity restarts only if
     * something assigns it null.
     */
    void checkItemId() {
        if (item_id == null)
            startActivity(new Intent(getContext(), MainActivity.class));
    }

    // завантаження обкладинки
    private Target target = new Target() {
        // Compresses the bitmap to JPEG at quality 75 on a new thread. It writes to coverfolder +
        // item_id + ".jpg", reading item_id when the thread runs. createNewFile does nothing if
        // the file exists, and the stream then overwrites its contents.
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //it is executed in worker thread
                    File file = new File(MainActivity.coverfolder + item_id + ".jpg");
                    try {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, ostream);
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        // When the download fails, no file is written, and the row keeps the cover path set by the
        // save method.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }


        // Nothing is shown while the cover loads.
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Picasso holds Targets only weakly, so target lives in a field. A local Target could be
     * garbage-collected before the bitmap arrives and the file would never be written.
     */
    @UiThread
    public void saveCover(String coverurl) {
        Picasso.with(getActivity()).load(coverurl).into(target);
    }


}
