/*
 * Shows one OMDb search result (title, actors, year, genre, rating, type, annotation and cover)
 * and lets the user store it as a note in the local database. After injection the theme is loaded.
 * After the views are bound, createOmdbView opens the database, builds the source URL from
 * videoid, and fillData copies the fields inherited from BaseFragment into the views and loads the
 * cover with Picasso. Saving first checks for a duplicate, then inserts a row, reads its id back
 * to name the local cover file, and hands the cover download to the target, which writes the file
 * on a worker thread.
 */
package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.adapter.NotesDbAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_info_omdb)
public class OmdbItem extends BaseFragment {
    private Menu menu;
    private Toolbar toolbar;
    /**
     * Set to 0 or 1 by the save dialog choice and passed into createNote as the note's to-do flag.
     * It is static, so every instance shares it, and it is reset to 0 after each successful save.
     */
    private static int todo;

    // Writes the loaded cover as a JPEG into the local cover folder
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // The JPEG compression and file write run on a separate thread so they stay off the
            // thread Picasso delivers the bitmap on. The file name reads id_cover when the thread
            // runs, so it relies on saveItem having set id_cover before the download started.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(MainActivity.coverfolder + BaseFragment.id_cover + ".jpg");
                    try {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        // Quality 50 on the 0 to 100 JPEG scale, trading image detail for a
                        // smaller cover file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, ostream);
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Nothing is written on failure, so the note keeps a local cover path that points to no
        // file.
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

    };

    @AfterInject
    void loadThemes() {
        utils.loadTheme(getActivity());
    }

    @AfterViews
    void createOmdbView() {
        avatar.setBackgroundColor(utils.fetchThemeBackgroundColor(getActivity()));
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        // This lookup URL for the item's id is stored with the note as its source URL in saveItem.
        sourceurl = "https://omdbapi.com/?i=" + videoid + "&apikey=YOUR_OMDB_API_KEY";
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        fillData();
        // Requested only after toolbar is assigned above, because onCreateOptionsMenu calls
        // toolbar.getMenu().
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity's toolbar is shared, so items left by the previous screen are removed
        // before this menu is inflated.
        toolbar.getMenu().clear();
        toolbar.setTitle(null);
        inflater.inflate(R.menu.item_info_omdb, menu);
        // Kept so updateMenuTitles can look up items by id.
        this.menu = menu;
        updateMenuTitles();
    }

    private void updateMenuTitles() {
        MenuItem openInBrowser = menu.findItem(R.id.openInBrowser);
        MenuItem copyOnClipboard = menu.findItem(R.id.copyOnClipboard);
        // An empty videosourceurl hides both link actions, since there would be nothing to open or
        // copy. The equals call needs videosourceurl to be non-null.
        if (videosourceurl.equals("")) {
            openInBrowser.setVisible(false);
            copyOnClipboard.setVisible(false);
        } else {
            openInBrowser.setVisible(true);
            copyOnClipboard.setVisible(true);
        }
    }

    @Click
    void avatarClicked(){
        openCover(newcoverurl);
    }

    @OptionsItem (R.id.downloadItem)
    void downloadItemSelected() {
        CharSequence options[] = new CharSequence[] {getString(R.string.save), getString(R.string.save_todo_video)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        todo = 0;
                        // saveItem returns false only when a matching note already exists, so this
                        // error toast follows its "already saved" toast.
                        if (!saveItem()) {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        todo = 1;
                        if (!saveItem()) {
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void fillData(){
        ImageView avatar = getActivity().findViewById(R.id.avatar);
        // The rewritten URL is kept in newcoverurl and reused by the avatar click and by the cover
        // download in saveItem.
        newcoverurl = utils.replaceUrl(coverurl);
        // empty_cover is shown while loading and stays if the load fails.
        Picasso.with(getActivity()).load(newcoverurl).placeholder(R.drawable.empty_cover).error(R.drawable.empty_cover).into(avatar);
        if (toolbar !=null) {
            toolbar.setTitle(title);
        }
        utils.setText(titleInfo, title);
        utils.setText(actorsInfo, actors);
        utils.setText(yearInfo, year);
        utils.setText(genreInfo, genre);
        utils.setText(ratesInfo, rating);
        utils.setText(typeInfo, type);
        utils.setText(annoInfo, annotation);

    }

    private boolean saveItem() {
        // A note counts as a duplicate when category, title and annotation all match. Any count
        // above zero blocks the insert.
        Cursor existing = mDbHelper.fetchNoteWithData(category, title, annotation);
        boolean saved = existing.getCount() > 0;
        existing.close();
        if (saved) {
            Toast.makeText(getActivity(), R.string.already_saved, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            mDbHelper.createNote(category, utils.currentTime(), genre, title, "", year, rating, actors, annotation, videoid, "", "", type, "0", "omdb", sourceurl, videosourceurl, "", 0.0, "", "", "", todo, 0, 0, "");
            // The same three fields are queried again to read back the new row's id from column 0.
            Cursor note = mDbHelper.fetchNoteWithData(category, title, annotation);
            id_cover = note.getString(0);
            note.close();
            // This is the same path the target writes to, coverfolder plus id plus ".jpg". For
            // example, id 42 gives coverfolder + "42.jpg", so the stored path and the file agree.
            localcoverurl = MainActivity.coverfolder + id_cover + ".jpg";
            mDbHelper.updateNoteCover(Long.parseLong(id_cover), localcoverurl);
            // The download starts only after id_cover is set, because the target builds its file
            // name from id_cover.
            Picasso.with(getActivity()).load(newcoverurl).into(target);
            Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
            mainActivity.drawerUpdate();
            todo = 0;
            mainActivity.onBackPressed();
        }
        return true;
    }

    @OptionsItem (R.id.copyOnClipboard)
    void copyOnClipboardItemSelected(){
        utils.copyOnClipboard(getActivity(), videosourceurl);
        Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    @OptionsItem(R.id.openInBrowser)
    void openInBrowserItemSelected(){
        // ACTION_VIEW with an http URL lets any app that handles the link, usually a browser, open
        // it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(videosourceurl));
        startActivity(i);
    }

    @ViewById
    TextView titleInfo;
    @ViewById
    TextView actorsInfo;
    @ViewById
    TextView yearInfo;
    @ViewById
    TextView genreInfo;
    @ViewById
    TextView ratesInfo;
    @ViewById
    TextView annoInfo;
    @ViewById
    TextView typeInfo;


    @ViewById
    ImageView avatar;
}
