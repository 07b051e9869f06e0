package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.ToolTip;
import kava.mymedia.adapter.NotesDbAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_info_kinopoisk)
public class KinopoiskItem extends BaseFragment {
    /**
     * Bound by the AndroidAnnotations subclass from the same ids, and nulled again when the view
     * is destroyed.
     */
    @ViewById TextView titleInfo;
    @ViewById TextView yearInfo;
    @ViewById TextView genreInfo;
    @ViewById TextView ratesInfo;
    @ViewById TextView annoInfo;
    @ViewById TextView actorsInfo;
    @ViewById TextView typeInfo;
    @ViewById TextView kinopoiskInfo;
    @ViewById TextView kinopoiskTrailer;
    @ViewById ImageView avatar;
    @ViewById ImageView help_kinopoisk_url;
    @ViewById ImageView help_kinopoisk_trailer;

    // 1 when the item is saved to the to-do list, reset after saving
    private static int todo = 0;

    private Toolbar toolbar;
    private ToolTip tipWindow;

    /**
     * Runs during onCreate, before any view exists, so the theme is applied before the layout is
     * inflated.
     */
    @AfterInject
    void loadThemes() {
        utils.loadTheme(getActivity());
    }

    @AfterViews
    void createOmdbView() {
        tipWindow = new ToolTip(getContext());
        // The adapter must be open before fillData and saveItem use mDbHelper.
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        // The toolbar belongs to the hosting activity, not to this fragment's layout, so it is
        // looked up there and shared with other fragments.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        fillData();
        setHasOptionsMenu(true);
        // Long press copies the shown source URL and consumes the event by returning true, so the
        // click handler does not also open the browser.
        kinopoiskInfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                utils.copyOnClipboard(getActivity(), kinopoiskInfo.getText().toString());
                Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        kinopoiskInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = kinopoiskInfo.getText().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // "not found" is treated like null: the trailer text keeps its default colour and gets no
        // handlers, so tapping it does nothing.
        if (kinopoisk_trailer_url != null && !kinopoisk_trailer_url.equals("not found")) {
            kinopoiskTrailer.setTextColor(Color.parseColor("#f46788"));
            kinopoiskTrailer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    utils.copyOnClipboard(getActivity(), kinopoisk_trailer_url);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            kinopoiskTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = kinopoisk_trailer_url;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items another fragment left on the shared toolbar before inflating this screen's
        // download menu, and resets the title for the same reason.
        toolbar.getMenu().clear();
        inflater.inflate(R.menu.item_download, menu);
        toolbar.setTitle(title);
    }

    @Click
    void avatarClicked() {
        openCover(coverurl);
    }

    @OptionsItem
    void downloadItemSelected() {
        // Index 0 is a plain save and index 1 a to-do save; the dialog's which value selects the
        // matching case below.
        CharSequence options[] = new CharSequence[] {getString(R.string.save), getString(R.string.save_todo_video)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        todo = 0;
                        // A false result also covers a record that is already saved, after
                        // saveItem has shown its own toast.
                        if (!saveItem()) Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        todo = 1;
                        if (!saveItem()) Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void fillData() {
        // This local lookup through the activity shadows the injected avatar field.
        ImageView avatar = getActivity().findViewById(R.id.avatar);
        Picasso.with(getActivity())
                .load(coverurl)
                .fit()
                .placeholder(R.drawable.empty_cover)
                .error(R.drawable.empty_cover)
                .into(avatar);
        // The toolbar is already set when called from createOmdbView; the null check guards any
        // earlier call.
        if (toolbar != null) toolbar.setTitle(title);
        utils.setText(titleInfo, title);
        utils.setText(yearInfo, year);
        utils.setText(genreInfo, genre);
        utils.setText(ratesInfo, rating);
        utils.setText(typeInfo, type);
        utils.setText(kinopoiskInfo, videosourceurl);
        utils.setText(annoInfo, annotation);
        help_kinopoisk_url.setVisibility(View.VISIBLE);
        // Same "not found" rule as the click handlers: the help icon and the "watch" label appear
        // only for a usable trailer URL, otherwise the text is emptied.
        if (kinopoisk_trailer_url != null && !kinopoisk_trailer_url.equals("not found")) {
            help_kinopoisk_trailer.setVisibility(View.VISIBLE);
            utils.setText(kinopoiskTrailer, getString(R.string.watch));
        } else {
            utils.setText(kinopoiskTrailer, "");
        }
    }

    // Writes the loaded cover into the local cover folder as JPEG
    private Target target = new Target()
    {
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
        @Override
        public void onBitmapLoaded(final Bitmap bitmap,
                                   Picasso.LoadedFrom loadedfrom)           {
            // Compression and file writing run off the main thread; failures are only printed, so
            // the note keeps a cover path whose file may not exist.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // id_cover is read when the thread runs, so it must already hold the value set
                    // by saveItem, for example "42" gives coverfolder + "42.jpg".
                    File coverfile = new File(MainActivity.coverfolder + id_cover + ".jpg");
                    try {
                        coverfile.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(coverfile);
                        // Quality 50 out of 100 trades image detail for smaller files.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, ostream);
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    };

    /**
     * Returns false without writing when a row with the same category, title and annotation
     * exists; otherwise inserts, sets the cover, refreshes the drawer and leaves the screen.
     */
    private boolean saveItem() {
        Cursor itemCursor = mDbHelper.fetchNoteWithData(category, title, annotation);
        boolean saved = itemCursor.getCount() > 0;
        itemCursor.close();
        if (saved) {
            Toast.makeText(getActivity(), R.string.already_saved, Toast.LENGTH_SHORT).show();
            return false;
        }

        mDbHelper.createNote(
                category,
                utils.currentTime(),
                genre,
                title,
                "",
                year,
                rating,
                "",
                annotation,
                videoid,
                "",
                "",
                type,
                "0",
                "kinopoisk",
                "",
                videosourceurl,
                "",
                0.0,
                "",
                "",
                "",
                todo,
                0,
                0,
                kinopoisk_trailer_url
                );

        // The same query is repeated after the insert to find the new row; its first column is
        // parsed as the row id for updateNoteCover.
        itemCursor = mDbHelper.fetchNoteWithData(category, title, annotation);
        id_cover = itemCursor.getString(0);
        itemCursor.close();
        localcoverurl = MainActivity.coverfolder + id_cover + ".jpg";
        mDbHelper.updateNoteCover(Long.parseLong(id_cover), localcoverurl);
        // The note already points to the local path before the download starts, so the file
        // appears only after target finishes.
        Picasso.with(getActivity()).load(coverurl).into(target);
        Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
        mainActivity.drawerUpdate();
        // Reset so a later save from another dialog choice does not inherit the to-do flag.
        todo = 0;
        mainActivity.onBackPressed();
        return true;
    }

    @Click(R.id.help_kinopoisk_url)
    void helpKinopoiskUrlClicked() {
        // Guard against stacking a second tooltip while one is visible.
        if (!tipWindow.isTooltipShown()) {
            tipWindow.showToolTip(help_kinopoisk_url, "book", R.string.help_book_url);
        }
    }

    @Click(R.id.help_kinopoisk_trailer)
    void helpKinopoiskTrailerClicked() {
        if (!tipWindow.isTooltipShown()) {
            tipWindow.showToolTip(help_kinopoisk_trailer, "book", R.string.help_book_url);
        }
    }
}
