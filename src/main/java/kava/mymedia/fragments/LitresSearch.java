/*
 * Searches the litres catalog for a text query and shows the results one page at a time, with the
 * offset stepping by 20; the user can open or save any book. A query from the keyboard search
 * action or the search button goes through search, which encodes it into search_title and resets
 * paging. searchBook shows progress and hands off to getBooks, which fetches in the background and
 * passes the books to displayBooks on the UI thread. Next and previous menu items shift
 * firstBookIndex through checkIndex, rebuild limit and repeat the same query. A splash view takes
 * the list's place until a query returns records.
 */
package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import kava.mymedia.R;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.SearchBooksInfoAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.booksfromlitres)
public class LitresSearch extends BaseFragment {

    private ListView list_litres;
    private RelativeLayout splash;
    /**
     * Total match count from the last successful response; it drives checkIndex and the paging
     * buttons.
     */
    private int records = 0;
    /**
     * Offset of the page being requested; search resets it to 0 and checkIndex moves it by 20.
     */
    private int firstBookIndex = 0;
    /**
     * Offset of the page last shown, which a failed page request goes back to.
     */
    private int shownBookIndex = 0;
    /**
     * Never changed, so the second number of limit is always 20.
     */
    private int lastBookIndex = 20;
    private Button searchButton;
    private EditText searchView;

    private String limit = firstBookIndex + "," + lastBookIndex;

    /**
     * Set in onCreateOptionsMenu; search and displayBooks use them, so the menu must already have
     * been created when they run.
     */
    private MenuItem next, previous;

    @AfterViews
    void initViews() {
        list_litres = getActivity().findViewById(R.id.list_litres);
        splash = getActivity().findViewById(R.id.litresSplash);
        searchButton = getActivity().findViewById(R.id.searchButton);
        searchView = getActivity().findViewById(R.id.search);
        list_litres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Passes the search adapter in the second slot and null in the third, the opposite
                // of LitresMyBook.
                getBookItem(position, bookadapter, null);
            }
        });
        list_litres.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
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
                                        result = saveBookItem(position, bookadapter, null, todo_status);
                                        if (result) Toast.makeText(getContext(), getString(R.string.saved),
                                                Toast.LENGTH_SHORT).show();
                                        else Toast.makeText(getContext(), getString(R.string.error),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1:
                                        todo_status = 1;
                                        result = saveBookItem(position, bookadapter, null, todo_status);
                                        if (result) Toast.makeText(getContext(), getString(R.string.saved),
                                                Toast.LENGTH_SHORT).show();
                                        else Toast.makeText(getContext(), getString(R.string.error),
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                // Refreshes the drawer after either choice, whether or not the
                                // save succeeded.
                                updateDrawer();
                            }
                        });
                builder.show();
                // Consumes the long press so the item click does not also fire.
                return true;
            }
        });

        searchView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; other editor actions return false and fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String txt = searchView.getText().toString();
                    // Both entry points reject an empty query here, before search runs.
                    if (!txt.isEmpty()) {
                        search(txt);
                    } else {
                        showToast(getString(R.string.emptySearchQuery));
                    }
                    return true;
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = searchView.getText().toString();
                if (!txt.isEmpty()) {
                    search(txt);
                } else {
                    showToast(getString(R.string.emptySearchQuery));
                }
            }
        });

        // The splash stays until displayBooks finds records.
        splash.setVisibility(View.VISIBLE);
        list_litres.setVisibility(View.GONE);

        toolbar = getActivity().findViewById(R.id.toolbar);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        toolbar.getMenu().clear();
        // Clears the toolbar title and any leftover toolbar items before the paging buttons are
        // inflated.
        toolbar.setTitle(null);

        inflater.inflate(R.menu.buttons, menu);

        next = menu.findItem(R.id.next);
        previous = menu.findItem(R.id.previous);

        // Restores the paging buttons when the menu is rebuilt after results were found.
        if (records > 0) {
            next.setVisible(true);
            previous.setVisible(true);
        }

        next.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                moreBook(1);
                // Returning false leaves the click unconsumed, so normal menu item handling
                // continues.
                return false;
            }
        });
        previous.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                moreBook(2);
                return false;
            }
        });
    }

    public void searchBook() {
        utils.showProgress(getActivity());
        getBooks();
    }

    /**
     * Runs off the UI thread in the subclass. A failure in fetching or parsing hides progress,
     * shows an error toast and resets firstBookIndex to the page still shown, so a failed next or
     * previous does not shift later paging.
     */
    @Background
    void getBooks() {
        BookResultLitres result = new BookResultLitres();
        URL url = null;
        try {
            url = new URL("https://robot.litres.ru/pages/catalit_browser/?lfrom=YOUR_PARTNER_ID&sid=" + sid + "&limit=" + limit + "&search=" + search_title + "&sort=pop_desc");

        } catch (MalformedURLException e) {
            utils.hideProgress();
            e.printStackTrace();
        }
        try {
            bookList = result.fetch(url);
            List<BookResultLitres.Book> books = bookList.getBooks();
            // A non-numeric record count throws NumberFormatException and lands in the catch
            // below.
            records = Integer.parseInt(bookList.getRecords());
            displayBooks(books);
        } catch (Exception e) {

            utils.hideProgress();
            firstBookIndex = shownBookIndex;
            utils.showToast(getString(R.string.error), getContext());

            e.printStackTrace();
        }
    }

    /**
     * Marks the offset as shown and rebuilds the adapter. With records, the splash gives way to
     * the list and paging appears above 20 matches; with none, the buttons hide, a not-found toast
     * appears and the splash returns.
     */
    @UiThread
    void displayBooks(List<BookResultLitres.Book> result) {
        shownBookIndex = firstBookIndex;
        bookadapter = new SearchBooksInfoAdapter(getContext(), result);
        // Detaching first empties the list even when the new result has no records.
        list_litres.setAdapter(null);

        if (records > 0) {
            splash.setVisibility(View.GONE);
            list_litres.setVisibility(View.VISIBLE);

            if (records > 20) {
                next.setVisible(true);
                previous.setVisible(true);
            }
            bookResultLitres.clear();

            list_litres.setAdapter(bookadapter);

            utils.hideProgress();
        } else {
            next.setVisible(false);
            previous.setVisible(false);

            utils.hideProgress();

            Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            splash.setVisibility(View.VISIBLE);
            list_litres.setVisibility(View.GONE);
        }

        utils.hideProgress();
    }

    public void search(String queryText) {
        // Encode the query so characters such as '&' cannot alter the request parameters
        try {
            // URLEncoder writes spaces as '+', which is swapped for %20; a literal '+' is already
            // %2B, so only spaces change. Example: "war & peace" becomes "war%20%26%20peace".
            search_title = URLEncoder.encode(queryText, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            search_title = queryText.replaceAll(" ", "%20");
        }
        // Resets paging so a new query starts at the first page, whatever page the previous query
        // showed.
        limit = "0,20";
        firstBookIndex = 0;

        // When the network is down, only a toast is shown, but search_title, limit and
        // firstBookIndex have already been updated for the new query.
        if (utils.checkNetwork(getContext())) {
            if (!search_title.equals("")) {
                // Hides the paging buttons from the previous query until displayBooks decides from
                // the new record count.
                next.setVisible(false);
                previous.setVisible(false);

                hideSoftKeyboard();
                searchBook();
            } else {
                Toast.makeText(getContext(), getString(R.string.emptySearchQuery), Toast.LENGTH_SHORT).show();
            }
        } else if (!utils.checkNetwork(getContext())) {
            Toast.makeText(getContext(), getString(R.string.networkUnavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 1 moves forward and 2 back; when checkIndex refuses, nothing is requested and a not-found
     * toast is shown.
     */
    public void moreBook(int indexPage) {
        if (indexPage == 1) {
            if (checkIndex(1)) {
                limit = firstBookIndex + "," + lastBookIndex;
                searchBook();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        } else if (indexPage == 2) {
            if (checkIndex(2)) {
                limit = firstBookIndex + "," + lastBookIndex;
                searchBook();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves firstBookIndex by one page and reports whether it moved. Example with records 30: next
     * from 0 gives 20, and next again fails because 40 is not below 30; previous from 20 gives 0,
     * and from 0 it fails.
     */
    public boolean checkIndex(int indexPage) {
        if (indexPage == 1) {
            if (firstBookIndex + 20 < records) {
                firstBookIndex = firstBookIndex + 20;
                return true;
            } else {
                return false;
            }
        } else if (indexPage == 2) {
            if (firstBookIndex - 20 >= 0) {
                firstBookIndex = firstBookIndex - 20;
                return true;
            } else {
                return false;
            }
        } else return false;
    }

}
