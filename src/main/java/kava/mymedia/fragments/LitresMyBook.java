/*
 * Lists the books returned by the litres catalog request made with my=1 and the stored session id,
 * one page at a time with the offset stepping by 20, and lets the user open a book or save it.
 * initViews wires the list, loads the session id and starts a request. searchMyBook shows progress
 * and hands off to getMyBooks, which fetches off the UI thread and passes the books to
 * displayMyBooks on the UI thread. The next and previous menu items move firstMyBookIndex through
 * checkMyIndex, rebuild limitMy and repeat the same request. A failed request resets
 * firstMyBookIndex to shownMyBookIndex.
 */
package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import kava.mymedia.R;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.BooksInfoAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.mybooksfromlitres)
public class LitresMyBook extends BaseFragment {

    /**
     * Offset of the page being requested; checkMyIndex moves it in steps of 20 and keeps it
     * between 0 and the last offset below myrecords.
     */
    private int firstMyBookIndex = 0;
    /**
     * Offset of the page last shown, which a failed page request goes back to.
     */
    private int shownMyBookIndex = 0;
    /**
     * Second number of every limit string; nothing changes it, so each request ends in ",20".
     */
    private int lastMyBookIndex = 20;
    /**
     * Total record count parsed from the last successful response; it is written on the background
     * thread and drives the paging checks and menu visibility.
     */
    private int myrecords;
    /**
     * Starts as "0,20"; moreMyBook rebuilds it from firstMyBookIndex before each page request.
     */
    private String limitMy = firstMyBookIndex + "," + lastMyBookIndex;
    private ListView myListLitres;

    /**
     * Set only in onCreateOptionsMenu, so displayMyBooks depends on the menu having been created
     * before a response arrives.
     */
    private MenuItem next, previous;


    /**
     * Runs each time the fragment's view is created, because the subclass calls it from
     * onViewChanged, so the listeners are set again and a request is made with the current limitMy
     * on every view creation.
     */
    @SuppressWarnings("unused")
    @AfterViews
    void initViews() {

        myListLitres = getActivity().findViewById(R.id.my_list_litres);
        myListLitres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes this fragment's adapter in the third slot and null in the second;
                // LitresSearch uses the opposite pairing for its own adapter.
                getBookItem(position, null, mybookadapter);
            }
        });
        myListLitres.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                CharSequence[] longItemClickDialog = {getString(R.string.save),
                        getString(R.string.save_todo_book)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(longItemClickDialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Boolean result = false;
                                switch (which) {
                                    case 0:
                                        todo_status = 0;
                                        result = saveBookItem(position, null, mybookadapter, todo_status);
                                        if (result) Toast.makeText(getContext(), getString(R.string.saved),
                                                Toast.LENGTH_SHORT).show();
                                        else Toast.makeText(getContext(), getString(R.string.error),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1:
                                        todo_status = 1;
                                        result = saveBookItem(position, null, mybookadapter, todo_status);
                                        if (result) Toast.makeText(getContext(), getString(R.string.saved),
                                                Toast.LENGTH_SHORT).show();
                                        else Toast.makeText(getContext(), getString(R.string.error),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                builder.show();
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });

        // Must run before searchMyBook because the request URL embeds sid.
        loadSid();

        searchMyBook();

        // A retained instance keeps the paging fields across configuration changes, so paging does
        // not fall back to offset 0.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        toolbar = getActivity().findViewById(R.id.toolbar);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears items left on the shared toolbar before this fragment's buttons are inflated into
        // the menu.
        toolbar.getMenu().clear();
        toolbar.setTitle(getString(R.string.litres_page_my));

        inflater.inflate(R.menu.buttons, menu);

        next = menu.findItem(R.id.next);
        previous = menu.findItem(R.id.previous);

        // When the menu is rebuilt after a load, previously found records make the paging buttons
        // visible again.
        if (myrecords > 0) {
            next.setVisible(true);
            previous.setVisible(true);
        }

        next.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                moreMyBook(1);
                // Returning false leaves the click unconsumed, so normal menu item handling still
                // runs afterwards.
                return false;
            }
        });
        previous.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                moreMyBook(2);
                return false;
            }
        });
    }

    /**
     * Moves firstMyBookIndex one page forward (1) or back (2) and returns whether it moved; any
     * other value returns false. Example with myrecords 45: from 0, next gives 20 and then 40, and
     * a further next fails because 60 is not below 45, so the offset stays 40; from 0, previous
     * fails because -20 is below 0.
     */
    private boolean checkMyIndex(int indexPage) {
        if (indexPage == 1) {
            if (firstMyBookIndex + 20 < myrecords) {
                firstMyBookIndex = firstMyBookIndex + 20;
                return true;
            } else {
                return false;
            }
        } else if (indexPage == 2) {
            if (firstMyBookIndex - 20 >= 0) {
                firstMyBookIndex = firstMyBookIndex - 20;
                return true;
            } else {
                return false;
            }
        } else return false;
    }

    /**
     * Progress shown here is hidden on the failure paths of getMyBooks and in displayMyBooks.
     */
    private void searchMyBook() {
        utils.showProgress(getActivity());
        getMyBooks();
    }

    /**
     * Runs off the UI thread in the subclass. A failure in fetching, reading getBooks or parsing
     * the record count hides progress, shows an error toast and resets firstMyBookIndex, so the
     * next page move is computed from the page still on screen.
     */
    @Background
    void getMyBooks() {
        BookResultLitres result = new BookResultLitres();
        URL url = null;
        try {
            url = new URL("https://robot.litres.ru/pages/catalit_browser/?sid=" + sid + "&my=1&limit=" + limitMy);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            utils.hideProgress();
            return;
        }
        try {
            myBookList = result.fetch(url);
            List<BookResultLitres.Book> books = myBookList.getBooks();
            // getRecords returns a string; a non-numeric value throws NumberFormatException, which
            // the catch below handles.
            myrecords = Integer.parseInt(myBookList.getRecords());
            // The subclass only posts this call to the UI thread, so exceptions thrown while
            // displaying are not caught here.
            displayMyBooks(books);


        } catch (Exception e) {
            utils.hideProgress();
            firstMyBookIndex = shownMyBookIndex;
            utils.showToast(getString(R.string.error), getContext());
            e.printStackTrace();
        }
    }

    /**
     * Records the offset as shown, replaces the adapter and sets the paging buttons: visible above
     * 20 records, hidden with a not-found toast at 0, and left as they are for 1 to 20.
     */
    @UiThread
    void displayMyBooks(List<BookResultLitres.Book> result) {
        shownMyBookIndex = firstMyBookIndex;
        mybookadapter = new BooksInfoAdapter(getContext(), result);
        // Detaching the old adapter first empties the list even when nothing is found.
        myListLitres.setAdapter(null);

        if (myrecords > 0) {
            if (myrecords > 20) {
                next.setVisible(true);
                previous.setVisible(true);
            }
            myBookResultLitres.clear();

            myListLitres.setAdapter(mybookadapter);

            utils.hideProgress();
        } else {
            next.setVisible(false);
            previous.setVisible(false);

            utils.hideProgress();

            Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
        }
        utils.hideProgress();
    }


    /**
     * 1 pages forward and 2 back; if checkMyIndex refuses, the offset is unchanged, no request is
     * made and a not-found toast appears. Other values do nothing.
     */
    public void moreMyBook(int indexPage) {
        if (indexPage == 1) {
            if (checkMyIndex(1)) {
                limitMy = firstMyBookIndex + "," + lastMyBookIndex;
                searchMyBook();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        } else if (indexPage == 2) {
            if (checkMyIndex(2)) {
                limitMy = firstMyBookIndex + "," + lastMyBookIndex;
                searchMyBook();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
