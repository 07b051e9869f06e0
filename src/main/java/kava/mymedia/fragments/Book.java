/*
 * Shows one book record from the local database and offers actions on it through the options menu.
 * After views are bound, the row id is parsed, the row is read into inherited fields and the
 * views, and the paths of the full-book and fragment zip files are derived from hubid. The options
 * menu is built later and its item titles and visibility depend on those fields and files. The
 * menu actions open the zip, delete the record and its files, share, comment, toggle read status,
 * and copy or open the book URL; several of them reread the row through fillBookData.
 */
package kava.mymedia.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.io.File;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.Utils;
import kava.mymedia.adapter.NotesDbAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_info_book)
public class Book extends BaseFragment {

    @ViewById
    Toolbar toolbar;

    @ViewById
    ImageView avatar;

    @ViewById
    TextView userComment;

    @ViewById
    TextView userRate;

    @ViewById
    TextView authorInfo;

    @ViewById
    TextView annoInfo;

    @ViewById
    TextView titleInfo;

    @ViewById
    ImageView image_status;

    @ViewById
    TextView numberInfo;

    @ViewById
    TextView yearInfo;

    @ViewById
    TextView ratesInfo;

    @ViewById
    TextView number;

    @Bean
    Utils utils;

    /**
     * Row id parsed from item_id; it stays null when item_id is empty, which createBookItemView
     * uses to leave the fragment.
     */
    private Integer in;

    private MenuItem readedMenuItem;
    private MenuItem readMenuItem;
    private MenuItem openInBrowserItem;
    private MenuItem copyOnClipboardItem;

    private Cursor c;
    private Menu menu;

    /**
     * Zip paths built from hubid in createBookItemView; updateMenuTitles and readSelected depend
     * on them being set.
     */
    private File book;
    private File fragment;

    @AfterInject
    void loadThemes() {
        // Runs after bean injection, so the theme is applied before any views are bound.
        utils.loadTheme(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears the activity toolbar's menu so items left by an earlier screen do not show next
        // to item_info.
        toolbar.getMenu().clear();

        inflater.inflate(R.menu.item_info, menu);

        this.menu = menu;

        toolbar.setTitle(null);

        // Needs menu set just above, and status, bookurl, book and fragment already set by
        // createBookItemView.
        updateMenuTitles();
    }

    @AfterViews
    void createBookItemView() {

        checkItemId();

        // An empty id starts MainActivity and leaves in null, so the branch below also calls
        // fragmentSelected(0).
        if(item_id.equals("")) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        } else {
            in = Integer.valueOf(item_id);
        }

        if(in == null) {
            mainActivity.fragmentSelected(0);
        } else {
            mDbHelper = new NotesDbAdapter(getActivity());
            mDbHelper.open();

            fillBookData();

            // Replaces the injected toolbar with the activity's one, which is the toolbar that
            // onCreateOptionsMenu clears.
            toolbar = getActivity().findViewById(R.id.toolbar);

            setHasOptionsMenu(true);

            // For hubid "123" the files are booksfolder + "123.zip" and fragmentsfolder +
            // "123.zip".
            book = new File(MainActivity.booksfolder + hubid + ".zip");
            fragment = new File(MainActivity.fragmentsfolder + hubid + ".zip");
        }
    }

    private void updateMenuTitles() {

        // Items are looked up again on every call because the menu can be rebuilt between calls.
        readedMenuItem = menu.findItem(R.id.readed);
        readMenuItem = menu.findItem(R.id.read);
        openInBrowserItem = menu.findItem(R.id.openInBrowser);
        copyOnClipboardItem = menu.findItem(R.id.copyOnClipboard);

        readedMenuItem.setVisible(true);

        // The title names the opposite action: status "1" offers item_not_readed and status "0"
        // offers item_readed.
        if(status.equals("1")) {
            readedMenuItem.setTitle(R.string.item_not_readed);
        } else if(status.equals("0")) {
            readedMenuItem.setTitle(R.string.item_readed);
        }

        if(!bookurl.equals("")) {
            openInBrowserItem.setVisible(true);
            copyOnClipboardItem.setVisible(true);
        } else {
            openInBrowserItem.setVisible(false);
            copyOnClipboardItem.setVisible(false);
        }
        // Read is offered when either zip exists; readSelected then picks between them.
        if((!book.exists()) && (!fragment.exists())) {
            readMenuItem.setVisible(false);
        } else{
            readMenuItem.setVisible(true);
        }
    }

    private void fillBookData() {

        // Reads the single row for in, and the fields below are copied from it.
        c = mDbHelper.fetchNoteWithRowId(in);

        // Hands the cursor's lifecycle to the activity, so it is deactivated and requeried with
        // the activity.
        getActivity().startManagingCursor(c);

        title = c.getString(c.getColumnIndex("title"));
        author = c.getString(c.getColumnIndex("author"));

        year = c.getString(c.getColumnIndex("year"));
        annotation = c.getString(c.getColumnIndex("annotation"));

        type = c.getString(c.getColumnIndex("type"));
        coverurl = c.getString(c.getColumnIndex("coverurl"));

        status = c.getString(c.getColumnIndex("status"));

        sourcetype = c.getString(c.getColumnIndex("sourcetype"));
        sourceurl = c.getString(c.getColumnIndex("sourceurl"));
        bookurl = c.getString(c.getColumnIndex("bookurl"));

        comments = c.getString(c.getColumnIndex("comments"));

        userrate = c.getString(c.getColumnIndex("userrate"));
        hubid = c.getString(c.getColumnIndex("hubid"));

        rating = c.getString(c.getColumnIndex("exrating"));

        seriesid = c.getString(c.getColumnIndex("seriesid"));
        seriesname = c.getString(c.getColumnIndex("seriesname"));
        seriesnumber = c.getString(c.getColumnIndex("seriesnumber"));

        File file = new File(coverurl);

        // Without a cover file the avatar is made non-clickable, so avatarClicked does not try to
        // open a missing cover.
        if(!file.exists()) {
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.empty_cover));
            avatar.setClickable(false);
        } else {
            Picasso.with(getActivity()).load(file).placeholder(R.drawable.empty_cover).error(R.drawable.empty_cover).into(avatar);
        }

        utils.setText(titleInfo, title);
        utils.setText(authorInfo, author);
        utils.setText(yearInfo, year);

        utils.setText(annoInfo, annotation);

        utils.setText(userComment, comments);
        // String.valueOf turns a null column value into the text "null" rather than failing.
        utils.setText(userRate, String.valueOf(userrate));

        utils.setText(ratesInfo, String.valueOf(rating));

        if(status.equals("1")) {
            image_status.setVisibility(View.VISIBLE);
        } else {
            image_status.setVisibility(View.GONE);
        }

        // The series line needs both values; for example, seriesname "Dune" and seriesnumber "2"
        // give "Dune - #2", and either one being empty hides both views.
        if (seriesname.isEmpty() || seriesnumber.isEmpty()) {
            number.setVisibility(View.GONE);
            numberInfo.setVisibility(View.GONE);
        }
        else {
            number.setVisibility(View.VISIBLE);
            numberInfo.setVisibility(View.VISIBLE);

            numberInfo.setText(seriesname + " - #" + seriesnumber);
            numberInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mainActivity.fragmentSelected(21);
                }
            });
        }
    }

    @Click
    void avatarClicked() {
        openCover(coverurl);
    }

    @OptionsItem(R.id.read)
    void readSelected() {

        File file = null;

        // The full book is preferred; the fragment zip is used only when the full book is absent.
        if(book.exists()) {
            file = book;

        } else if(fragment.exists()) {
            file = fragment;
        } else {
            showToast(getString(R.string.error));
            return;
        }

        // Must match the authority of a FileProvider declared by the app, or getUriForFile throws
        // IllegalArgumentException.
        String authority = getActivity().getApplicationContext().getPackageName() + ".my.package.name.provider";
        Uri uri = FileProvider.getUriForFile(getActivity(), authority, file);

        String mime = "application/zip";

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        // Lets the chosen viewer read the content URI without holding storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Open with..."));
    }

    @OptionsItem (R.id.deleteItem)
    void deleteNoteSelected() {

        // The cover, the book zip and the fragment zip are removed before the row, so the files
        // are gone even if the row deletion then fails.
        File file = new File(coverurl);
        if(file.exists()) {
            file.delete();
        }
        file = new File(MainActivity.booksfolder + hubid + ".zip");
        if(file.exists()) {
            file.delete();
        }
        file = new File(MainActivity.fragmentsfolder + hubid + ".zip");
        if(file.exists()) {
            file.delete();
        }

        boolean result = mDbHelper.deleteNote(Long.valueOf(item_id));

        // On success the drawer is refreshed and the fragment is left through back navigation; on
        // failure the screen stays.
        if(result){
            Toast.makeText(getActivity(), getString(R.string.deleted) , Toast.LENGTH_SHORT).show();
            mainActivity.drawerUpdate();
            mainActivity.onBackPressed();
        } else{
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @OptionsItem (R.id.shareItem)
    void shareItemSelected() {

        // The text has a heading line, then "Title" - Author, then bookurl, a blank line and the
        // app footer.
        String shareBody = getString(R.string.shared_book) + "\n\"" + title + "\" - " + author + "\n" + bookurl + "\n\n" + getString(R.string.shared_from_mymedia);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }

    @OptionsItem (R.id.commentItem)
    void commentItemSelected() {

        // Uses the values currently displayed, not the cursor fields; on success the row is reread
        // so the new comment and rating appear.
        final String currComment = userComment.getText().toString();
        final String rating = userRate.getText().toString();

        createInputAlert(in, currComment, rating, c, 1, new Callback() {
            @Override
            public void onSuccess() {
                fillBookData();
            }

            @Override
            public void onFail() {
            }
        });
    }

    @OptionsItem (R.id.readed)
    void readedItemSelected() {
        // Toggles between "1" and "0", then rereads the row so status matches the database before
        // the menu title is updated.
        if(status.equals("1")) {
            mDbHelper.updateStatus(Long.parseLong(item_id), "0");
            fillBookData();
            updateMenuTitles();
        } else {
            mDbHelper.updateStatus(Long.parseLong(item_id), "1");
            mDbHelper.updateTodo(Long.parseLong(item_id), 2);
            fillBookData();
            updateMenuTitles();
            mainActivity.drawerUpdate();
        }
    }

    @OptionsItem (R.id.copyOnClipboard)
    void copyOnClipboardItemSelected() {
        // bookurl is non-empty here because updateMenuTitles hides this item otherwise.
        utils.copyOnClipboard(getActivity(), bookurl);
        Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    @OptionsItem (R.id.openInBrowser)
    void openInBrowserItemSelected() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Reachable only when bookurl is non-empty, since the item is hidden otherwise.
        intent.setData(Uri.parse(bookurl));
        startActivity(intent);
    }
}
