package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.rilixtech.materialfancybutton.MaterialFancyButton;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.adapter.NotesDbAdapter;
import kava.mymedia.litres.DownloadBookAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Uses the item_info_litres layout. Instances are built as the BookLitres_ subclass, which binds
 * the fields below and calls the annotated methods.
 */
@EFragment(R.layout.item_info_litres)
public class BookLitres extends BaseFragment {

    @ViewById
    TextView titleInfo, authorInfo, yearInfo, annoInfo, priceInfo, ratesInfo, number, numberInfo;

    @ViewById
    ImageView avatar;

    @ViewById
    MaterialFancyButton saveDescription, downloadFragment, buyBook, litresRecenses;

    /**
     * Makes the store calls for the buy and download buttons. A new one is created each time the
     * views are created.
     */
    DownloadBookAdapter downloadBookAdapter;

    /**
     * Created in createLitresView on the main thread, so handlerCallback runs there. messageCreate
     * needs it to be set first.
     */
    Handler handler;

    /**
     * Static, so every instance shares it. Each path sets it just before calling save(), which
     * passes it to createNote: 0 for a plain save, and 1 for the to-do save and for every buy or
     * download path.
     */
    private static int todo;

    @AfterInject
    void loadThemes() { utils.loadTheme(getActivity()); }

    @AfterViews
    void createLitresView() {

        downloadBookAdapter = new DownloadBookAdapter();

        mDbHelper = new NotesDbAdapter(getActivity());
        // The helper must be open before save() queries or inserts rows.
        mDbHelper.open();

        // Runs before the checks below, which read the book and account fields.
        loadUserData();

        handler = new Handler(handlerCallback);

        // A non-empty payed value switches the buy button to the get-full-book label.
        // buyBookClicked checks the same field to choose between fetching and paying.
        if (!payed.equals("")) {
            buyBook.setText(R.string.get_full_book);
        }

        // A fragment value of "0" disables the fragment download; any other value, including
        // empty, enables it.
        if (fragment.equals("0")) {
            downloadFragment.setEnabled(false);
        } else {
            downloadFragment.setEnabled(true);
        }

        // Without a session id the buy button stays disabled, since payBook and getFullBook both
        // take sid.
        if (sid.equals("")) {
            buyBook.setEnabled(false);
        } else {
            buyBook.setEnabled(true);
        }

        // A review count of "0" disables the reviews button, though fillData still shows the count
        // in its label.
        if (recenses.equals("0")) {
            litresRecenses.setEnabled(false);
        } else {
            litresRecenses.setEnabled(true);
        }

        // A rating of "0" is shown as n/a instead of as a zero score.
        if (rating.equals("0")) {
            ratesInfo.setText("n/a");
        } else {
            ratesInfo.setText(rating);
        }

        setHasOptionsMenu(true);

        // The toolbar belongs to the activity, not to this fragment's layout. The title is cleared
        // here and set again in fillData.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(null);

        fillData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing the toolbar's menu first keeps items left by the previous screen from staying
        // next to the newly inflated ones.
        toolbar.getMenu().clear();
        inflater.inflate(R.menu.item_info, menu);

        MenuItem comment = menu.findItem(R.id.commentItem);
        MenuItem delete = menu.findItem(R.id.deleteItem);
        MenuItem share = menu.findItem(R.id.shareItem);

        // Hides comment, delete and share from the reused item_info menu. The openInBrowser and
        // copyOnClipboard actions are handled below.
        comment.setVisible(false);
        delete.setVisible(false);
        share.setVisible(false);

        toolbar.setTitle(null);
    }

    @OptionsItem(R.id.openInBrowser)
    void openInBrowserItemSelected() {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW);
        linkIntent.setData(Uri.parse(bookurl));
        startActivity(linkIntent);
    }

    @OptionsItem(R.id.copyOnClipboard)
    void copyOnClipboardItemSelected() {
        utils.copyOnClipboard(getActivity(), bookurl);
        Toast.makeText(getActivity(), getActivity().getString(R.string.copied), Toast.LENGTH_SHORT).show();
    }

    @Click
    void avatarClicked() {
        openCover(coverurl);
    }

    // Turns result codes posted from background work into toasts on the main thread
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Reads the code that messageCreate stored under "result". A code with no case shows
            // no toast but still hides progress and refreshes the drawer.
            switch (msg.getData().getInt("result")) {
                case 0:
                    showToast(getString(R.string.need_money));
                    break;
                case 1:
                    showToast(getString(R.string.auth_failed));
                    break;
                case 2:
                    showToast(getString(R.string.book_not_sale));
                    break;
                case 3:
                    showToast(getString(R.string.already_buyed));
                    break;
                case 4:
                    showToast(getString(R.string.wrong_partner_number));
                    break;
                case 5:
                    showToast(getString(R.string.server_error));
                    break;
                case 6:
                    showToast(getString(R.string.error));
                    break;
                case 7:
                    showToast(getString(R.string.already_saved));
                    break;
                case 8:
                    showToast(getString(R.string.saved));
                    break;
            }
            utils.hideProgress();
            mainActivity.drawerUpdate();
            // Returning false lets the Handler's own handleMessage run as well, and the base
            // Handler does nothing with it.
            return false;
        }
    };

    /**
     * Wraps a result code into a pooled Message from handler, under the "result" key that
     * handlerCallback reads. For example, messageCreate(7) ends in the already-saved toast.
     */
    private Message messageCreate(int msg) {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("result", msg);
        message.setData(bundle);
        return message;
    }

    private void fillData() {

        // The empty cover image fills the view while loading and stays there if coverurl fails to
        // load.
        Picasso.with(getActivity()).load(coverurl).placeholder(R.drawable.empty_cover).error(R.drawable.empty_cover).into(avatar);

        toolbar.setTitle(title);
        utils.setText(titleInfo, title);
        utils.setText(authorInfo, author);
        utils.setText(yearInfo, date);
        // The two annotation parts are joined here the same way save() joins them for its
        // duplicate lookup.
        utils.setText(annoInfo, annotation+twoannotation);

        // For example, a recenses value of "12" gives the reviews string followed by " (12)".
        litresRecenses.setText(getString(R.string.reviews) + " (" + recenses + ")");

        utils.setText(priceInfo, price);

        // Series info shows only when both name and number are non-empty. For example, name "Saga"
        // and number "3" give "Saga - #3", and tapping it calls fragmentSelected(21).
        if (!seriesname.isEmpty() && !seriesnumber.isEmpty()) {
            numberInfo.setVisibility(View.VISIBLE);
            number.setVisibility(View.VISIBLE);
            numberInfo.setText(seriesname + " - #" + seriesnumber);
            numberInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mainActivity.fragmentSelected(21);
                }
            });
        } else {
            numberInfo.setVisibility(View.GONE);
            number.setVisibility(View.GONE);
        }
    }

    private void saveItem() {
        CharSequence[] options = {getString(R.string.save), getString(R.string.save_todo_book)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        todo = 0;
                        // saveDescriptionClicked disabled the button. It is re-enabled, and code 6
                        // posted, only when save() reports failure.
                        if (!save()) {
                            saveDescription.setEnabled(true);
                            handler.sendMessage(messageCreate(6));
                        }
                        break;
                    case 1:
                        todo = 1;
                        if (!save()) {
                            saveDescription.setEnabled(true);
                            handler.sendMessage(messageCreate(6));
                        }
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Returns true when the book is stored. If a matching row already exists, code 7 is posted
     * instead of code 8 and nothing is inserted.
     */
    private boolean save() {
        // Finds an existing row by type "1", title and combined annotation, so the same book is
        // not inserted twice.
        Cursor data = mDbHelper.fetchNoteWithData("1", title, annotation + twoannotation);
        if (data.getCount() > 0) {
            handler.sendMessage(messageCreate(7));
            data.close();
        } else {
            mDbHelper.createNote("1", utils.currentTime(), "", title, author, date, rating, "", annotation + twoannotation, "", hubid, "", "", "0", "litres", sourceurl, bookurl, "", 0.0, seriesid, seriesname, seriesnumber , todo, 0, 0, "");
            data.close();
            data = mDbHelper.fetchNoteWithData("1", title, annotation + twoannotation);
            // Column 0 of the fetched row is taken as the new item's id.
            item_id = data.getString(0);
            // The local cover path is the cover folder plus the id, so id 42 gives coverfolder +
            // "42.jpg". The path is stored before coverurl is passed to saveCover.
            localcoverurl = MainActivity.coverfolder + item_id + ".jpg";
            mDbHelper.updateNoteCover(Long.parseLong(item_id), localcoverurl);
            saveCover(coverurl);
            data.close();
            // Code 8 is posted only after the row and its cover path are stored.
            handler.sendMessage(messageCreate(8));
            return true;
        }
        return true;
    }

    @Click
    void buyBookClicked() {

        // The progress indicator is hidden by handlerCallback on any posted code, and also at the
        // end of the pay branch.
        utils.showProgress(getActivity());

        // Disabled before the thread starts, so a second tap cannot start a second purchase. The
        // error branches re-enable it.
        setButtonState(buyBook, false);

        // Store calls run on a plain worker thread. UI changes from it go through setButtonState
        // and handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-empty payed value means the book only needs fetching, so no payment is
                // made, and save() then posts 7 or 8.
                if (!payed.equals("")) {
                    try {
                        downloadBookAdapter.getFullBook(getContext(), hubid, sid);
                        todo = 1;
                        save();
                    } catch (IOException e) {
                        e.printStackTrace();
                        setButtonState(buyBook, true);
                        handler.sendMessage(messageCreate(6));
                    }
                } else {
                    try {
                        // payBook answers with a status string, and each branch maps it to a
                        // result code. A string matching no branch posts nothing.
                        String result = downloadBookAdapter.payBook(getContext(), hubid, sid);
                        if (result.equals("ok")) {
                            todo = 1;
                            if (save()) {
                                // After payment and save, logs in again with acc and pass. On
                                // success it reloads user data, disables the download and save
                                // buttons and posts code 8.
                                authOnLitres(acc, pass, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        loadUserData();
                                        setButtonState(downloadFragment, false);
                                        setButtonState(saveDescription, false);
                                        handler.sendMessage(messageCreate(8));
                                    }

                                    @Override
                                    public void onFail() {
                                        handler.sendMessage(messageCreate(6));
                                    }
                                });
                            }
                        } else if (result.equals("1")) {
                            handler.sendMessage(messageCreate(0));
                            setButtonState(buyBook, true);
                        } else if (result.equals("authfailed")) {
                            handler.sendMessage(messageCreate(1));
                            setButtonState(buyBook, true);
                        } else if (result.equals("2")) {
                            handler.sendMessage(messageCreate(2));
                            setButtonState(buyBook, true);
                        } else if (result.equals("3")) {
                            // A status of "3" is handled like an owned book: the full book is
                            // fetched and saved instead of a message being shown.
                            downloadBookAdapter.getFullBook(getContext(), hubid, sid);
                            todo = 1;
                            save();
                        } else if (result.equals("4")) {
                            handler.sendMessage(messageCreate(4));
                            setButtonState(buyBook, true);
                        } else if (result.equals("100")) {
                            handler.sendMessage(messageCreate(5));
                            setButtonState(buyBook, true);
                        }
                        // Hides progress for every status, including ones for which no code was
                        // posted.
                        utils.hideProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        handler.sendMessage(messageCreate(6));
                        setButtonState(buyBook, true);
                    }
                }
            }
        }).start();
    }

    @Click
    void downloadFragmentClicked() {
        // Re-enabled when saving fails or the download throws. After a successful save the save
        // button is disabled too, since the book is stored.
        setButtonState(downloadFragment, false);
        try {
            downloadBookAdapter.getFragment(getContext(), hubid, type);
            todo = 1;
            if (!save()) {
                setButtonState(downloadFragment, true);
            } else {
                setButtonState(saveDescription, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendMessage(messageCreate(6));
            setButtonState(downloadFragment, true);
        }
    }

    @Click
    void saveDescriptionClicked() {
        // Disabled before the dialog so repeated taps cannot open several dialogs.
        saveDescription.setEnabled(false);
        saveItem();
    }

    @Click
    void litresRecensesClicked() {
        // Hands index 20 to the activity's fragment switch.
        mainActivity.fragmentSelected(20);
    }

    /**
     * Posts the change to the UI thread, because buyBookClicked calls this from its worker thread
     * and from the login callback.
     */
    private void setButtonState(final MaterialFancyButton button, final Boolean state) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(state);
            }
        });
    }
}
