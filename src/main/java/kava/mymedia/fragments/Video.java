/*
 * Shows one saved video record from the notes database and lets the user edit it from the toolbar
 * menu. After views are bound, createVideoItemView turns item_id into the row id in, opens the
 * database and calls fillVideoData. fillVideoData copies every column into inherited fields and
 * fills the views. The options menu is built afterwards and reads those fields. The watched
 * toggle, the comment dialog and the watched-for dialog write through mDbHelper and then call
 * fillVideoData again, so fields and views are reloaded from the stored row rather than patched in
 * place.
 */
package kava.mymedia.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.io.File;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.adapter.NotesDbAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_info_video)
public class Video extends BaseFragment {

    /**
     * Bound by id. avatar shows the cover and opens it on click; image_status is shown only when
     * status is "1".
     */
    @ViewById
    ImageView avatar, image_status;

    @ViewById
    TextView titleInfo, actorsInfo, yearInfo, genreInfo, ratesInfo, typeInfo, annoInfo, userComment, userRate;

    /**
     * Tapping either view opens the season and series picker.
     */
    @ViewById
    TextView watchedFor, watchedForTitle;

    /**
     * fillVideoData makes this visible only for category "4" or type "series"; otherwise its
     * visibility is left as the layout sets it.
     */
    @ViewById
    LinearLayout watchedForLayout;

    private Toolbar toolbar;
    /**
     * First taken from the toolbar, then replaced by the menu passed to onCreateOptionsMenu.
     * updateMenuTitles looks its items up here.
     */
    private Menu menu;
    MenuItem copyOnClipboardItem, openInBrowserItem;
    /**
     * Cursor for the current row. fillVideoData closes the previous one before fetching, so only
     * one is kept at a time.
     */
    Cursor c;

    @AfterInject
    void loadThemes() {
        // Applies the theme at injection time, before the views are bound.
        utils.loadTheme(getActivity());
    }

    @AfterViews
    void createVideoItemView() {

        checkItemId();

        // With an empty item_id there is no row to show, so MainActivity is started and setup
        // stops before in, mDbHelper or the menu are set up.
        if (item_id.equals("")) {
            startActivity(new Intent(getActivity(), MainActivity.class));
            return;
        } else {
            in = Integer.valueOf(item_id);
        }

        // The adapter must be open before fillVideoData queries the row.
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        fillVideoData();

        // Clears the activity toolbar title; the item title is shown in titleInfo instead.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(null);

        menu = toolbar.getMenu();

        // Requested last, so onCreateOptionsMenu, which calls updateMenuTitles, finds status and
        // videourl already loaded.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever is already in the toolbar menu so the item_info entries are not added on
        // top of it.
        toolbar.getMenu().clear();
        inflater.inflate(R.menu.item_info, menu);
        this.menu = menu;
        updateMenuTitles();
    }

    /**
     * Sets the watched entry to offer the opposite of the current status: with status "1" it reads
     * as not watched. The browser and clipboard entries are hidden when videourl is empty, since
     * both act on that URL. Needs menu and the loaded fields.
     */
    private void updateMenuTitles() {
        MenuItem watchedMenuItem = menu.findItem(R.id.watched);
        openInBrowserItem = menu.findItem(R.id.openInBrowser);
        copyOnClipboardItem = menu.findItem(R.id.copyOnClipboard);
        watchedMenuItem.setVisible(true);
        if (status.equals("1")) {
            watchedMenuItem.setTitle(R.string.item_not_watched);
        } else {
            watchedMenuItem.setTitle(R.string.item_watched);
        }

        if (videourl.equals("")) {
            openInBrowserItem.setVisible(false);
            copyOnClipboardItem.setVisible(false);
        } else {
            openInBrowserItem.setVisible(true);
            copyOnClipboardItem.setVisible(true);
        }

    }

    /**
     * Reloads the row for id in and refreshes every view. Each edit calls this again so the screen
     * matches the database. Each call registers its new cursor with the activity and closes the
     * one before.
     */
    private void fillVideoData() {
        // Releases the previous cursor so repeated reloads do not leave old cursors open or
        // managed by the activity.
        if (c != null) {
            getActivity().stopManagingCursor(c);
            c.close();
        }
        c = mDbHelper.fetchNoteWithRowId(in);
        getActivity().startManagingCursor(c);

        // Column names differ from field names in places: videoid comes from imdbid, dataurl from
        // sourceurl and videourl from bookurl.
        title = (c.getString(c.getColumnIndex("title")));
        category = (c.getString(c.getColumnIndex("category")));
        genre = (c.getString(c.getColumnIndex("genre")));
        actors = (c.getString(c.getColumnIndex("actors")));
        year = (c.getString(c.getColumnIndex("year")));
        annotation = (c.getString(c.getColumnIndex("annotation")));
        type = (c.getString(c.getColumnIndex("type")));
        videoid = (c.getString(c.getColumnIndex("imdbid")));
        exrating = (c.getString(c.getColumnIndex("exrating")));
        coverurl = (c.getString(c.getColumnIndex("coverurl")));
        status = (c.getString(c.getColumnIndex("status")));
        sourcetype = (c.getString(c.getColumnIndex("sourcetype")));
        dataurl = (c.getString(c.getColumnIndex("sourceurl")));
        videourl = (c.getString(c.getColumnIndex("bookurl")));
        comments = (c.getString(c.getColumnIndex("comments")));
        userrate = (c.getString(c.getColumnIndex("userrate")));
        watchedseason = (c.getInt(c.getColumnIndex("watchedseason")));
        watchedseries = (c.getInt(c.getColumnIndex("watchedseries")));
        kinopoisk_trailer_url = (c.getString(c.getColumnIndex("trailer")));

        // coverurl is a local path. If no file is there, the placeholder is shown and the avatar
        // stops taking clicks. Otherwise Picasso loads the file and falls back to the same
        // placeholder on error.
        File localFile = new File(coverurl);
        if (!localFile.exists()) {
            avatar.setImageDrawable(getResources().getDrawable(R.drawable.empty_cover));
            avatar.setClickable(false);
        } else {
            Picasso.with(getActivity()).load(localFile).error(R.drawable.empty_cover).into(avatar);
        }

        utils.setText(titleInfo, title);
        utils.setText(actorsInfo, actors);
        utils.setText(yearInfo, year);
        utils.setText(genreInfo, genre);
        utils.setText(ratesInfo, exrating);
        utils.setText(typeInfo, type);
        utils.setText(annoInfo, annotation);

        // Episode progress applies only to category "4" or series. With watchedseason 2 and
        // watchedseries 5 the text reads "2 <season text>, 5 <series text>"; season 0 shows
        // nothing.
        if (category.equals("4") || type.equals("series")) {
            watchedForLayout.setVisibility(View.VISIBLE);
            if (watchedseason == 0) {
                utils.setText(watchedFor, "");
            } else {
                utils.setText(watchedFor, watchedseason + " "+ getString(R.string.watched_for_seasontext) +", " + watchedseries +" "+ getString(R.string.watched_for_seriestext));
            }
        }

        // Listeners are set again on each reload. setOnClickListener replaces the previous one, so
        // they do not pile up.
        watchedFor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPicker();
            }
        });

        watchedForTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberPicker();
            }
        });

        // Overrides the rating set above. "0", "", "N/A" and "0.0" all count as no rating: they
        // show rate_unavailable and are normalized to "0" in the field.
        if (exrating.equals("0") || exrating.equals("") || exrating.equals("N/A") || exrating.equals("0.0")) {
            utils.setText(ratesInfo, getString(R.string.rate_unavailable));
            exrating = "0";
        } else {
            utils.setText(ratesInfo, String.valueOf(exrating));
        }

        utils.setText(userComment, comments);
        utils.setText(userRate, String.valueOf(userrate));
        // status "1" marks the video as watched and shows the marker icon.
        if (status.equals("1")) {
            image_status.setVisibility(View.VISIBLE);
        } else {
            image_status.setVisibility(View.GONE);
        }

    }


    @Click
    void avatarClicked() {
        // Opens the stored cover path through openCover.
        openCover(coverurl);
    }

    @OptionsItem(R.id.deleteItem)
    void deleteItemSelected() {
        // The cover file is removed before the row, so it is already gone if deleteNote then
        // returns false.
        File file = new File(coverurl);
        if (file.exists())
            file.delete();
        // On success the drawer is refreshed and the fragment is left by back navigation, since
        // the row no longer exists.
        if (mDbHelper.deleteNote(Long.valueOf(item_id))) {
            Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            mainActivity.drawerUpdate();
            mainActivity.onBackPressed();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    @OptionsItem(R.id.shareItem)
    void shareItemSelected() {
        // The message has four lines: the shared_video text, the title in double quotes, videourl,
        // and the shared_from_mymedia text. videourl may be empty here, because share is not
        // hidden the way the browser and clipboard entries are.
        String messageBody = getString(R.string.shared_video) + "\n" + "\"" + title + "\"" + "\n" + videourl + "\n" + getString(R.string.shared_from_mymedia);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
    }

    @OptionsItem(R.id.commentItem)
    void commentItemSelected() {
        String commentFilling = userComment.getText().toString();
        String rateFilling = userRate.getText().toString();
        // The current on-screen comment and rating prefill the dialog, which also gets the cursor
        // and the value 1. onSuccess reloads after a save, and the call after createInputAlert
        // returns reloads once more, whatever the outcome.
        createInputAlert(in, commentFilling, rateFilling, c, 1, new Callback() {
            @Override
            public void onSuccess() {
                fillVideoData();
            }

            @Override
            public void onFail() {

            }
        });
        fillVideoData();
    }

    @OptionsItem(R.id.watched)
    void watchedItemSelected() {
        if (status.equals("1")) {
            mDbHelper.updateStatus(Long.parseLong(item_id), "0");
            fillVideoData();
            updateMenuTitles();
        } else {
            mDbHelper.updateStatus(Long.parseLong(item_id), "1");
            mDbHelper.updateTodo(Long.parseLong(item_id), 2);
            fillVideoData();
            updateMenuTitles();
            mainActivity.drawerUpdate();
        }
    }

    @OptionsItem(R.id.copyOnClipboard)
    void copyOnClipboardItemSelected() {
        // Reachable only when videourl is non-empty, since updateMenuTitles hides the entry
        // otherwise.
        utils.copyOnClipboard(getActivity(), videourl);
        Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    @OptionsItem(R.id.openInBrowser)
    void openInBrowserItemSelected() {
        // ACTION_VIEW lets the system choose an app for the URL; the entry is hidden when videourl
        // is empty.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(videourl));
        startActivity(browserIntent);
    }

    /**
     * Dialog for the last watched season and series. The pickers start from the stored
     * watchedseason and watchedseries; season ranges from 0 to 99 and series from 1 to 99.
     */
    private void numberPicker() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.watched_for, null);
        final NumberPicker seasonPicker = popupView.findViewById(R.id.min_picker);
        seasonPicker.setMaxValue(99);
        seasonPicker.setMinValue(0);
        seasonPicker.setValue(watchedseason);
        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change by scrolling and no keyboard opens.
        seasonPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final NumberPicker seriesPicker = popupView.findViewById(R.id.max_picker);
        seriesPicker.setMaxValue(99);
        seriesPicker.setMinValue(1);
        seriesPicker.setValue(watchedseries);
        seriesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.watched_for_dialog_title));
        builder.setView(popupView);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                watchedseason = seasonPicker.getValue();
                // Season 0 means nothing watched, so series is forced to 1. Picking season 0 and
                // series 7 stores 0 and 1.
                if (watchedseason == 0) {
                    watchedseries = 1;
                } else {
                    watchedseries = seriesPicker.getValue();
                }
                // Saves both values and reloads so watchedFor shows the new text.
                mDbHelper.updateWatchedInfo(Long.parseLong(item_id), watchedseason, watchedseries);
                fillVideoData();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }


}
