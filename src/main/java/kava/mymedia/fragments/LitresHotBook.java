/*
 * Lists hot-rated books from the LitRes catalog and pages through them with next and previous
 * toolbar items. initViews wires a tap to open a book and a long press to a save dialog, then
 * starts the first search. searchHotBook shows progress and calls getHotBooks, which runs off the
 * UI thread. getHotBooks fetches the total once, then the current page, and passes the books to
 * displayHotBooks on the UI thread. firstHotBookIndex, hotrecords and limitHot are shared paging
 * state, which moreHotBook changes through checkHotIndex before searching again.
 */
package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import kava.mymedia.R;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.SearchBooksInfoAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * Hot books list from the LitRes catalog, paged by 20.
 */
@EFragment(R.layout.hot_books_from_litres)
public class LitresHotBook extends BaseFragment {

    // default search result lines
    private int hotrecords = 0;
    // first top line
    private int firstHotBookIndex = 0;
    // last line (+20)
    private int lastHotBookIndex = firstHotBookIndex + 20;
    // limit field in search request
    private String limitHot = firstHotBookIndex + "," + lastHotBookIndex;
    private ListView hotListLitres;
    private RelativeLayout hotbooklinearlayout;
    private Button refreshHotBook;
    private MenuItem next;
    private MenuItem previous;

    @AfterViews
    void initViews() {

        // Views are found through the activity, not through this fragment's root, so these ids
        // must be in the activity's current hierarchy when initViews runs.
        hotbooklinearlayout = getActivity().findViewById(R.id.recbooklinearlayout);
        hotListLitres = getActivity().findViewById(R.id.rec_list_litres);
        refreshHotBook = getActivity().findViewById(R.id.refresh);
        hotListLitres.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes into hotbookadapter, the adapter that displayHotBooks last
                // installed.
                getBookItem(position, hotbookadapter, null);
            }
        });
        hotListLitres.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The order of this array defines i in the click handler: 0 saves an ordinary book
                // and 1 saves a to-do book.
                final CharSequence[] items = {getString(R.string.save), getString(R.string.save_todo_book)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        switch (i) {
                            case 0:
                                todo_status = 0;
                                // SAVE BOOK
                                if (saveBookItem(position, hotbookadapter, null, todo_status)) {
                                    Toast toast = Toast.makeText(getContext(), getString(R.string.saved), Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                                break;
                            case 1:

                                todo_status = 1;
                                // SAVE BOOK
                                if (saveBookItem(position, hotbookadapter, null, todo_status)) {
                                    Toast toast = Toast.makeText(getContext(), getString(R.string.saved), Toast.LENGTH_SHORT);
                                    toast.show();
                                } else {
                                    Toast toast = Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                                break;
                        }
                    }
                });

                builder.show();

                // Returning true consumes the long press, so the ordinary item click does not also
                // open the book.
                return true;
            }
        });
        // Loads the first page with the initial limit "0,20".
        searchHotBook();
        setHasOptionsMenu(true);
        // onCreateOptionsMenu relies on this toolbar reference.
        toolbar = getActivity().findViewById(R.id.toolbar);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items left on the toolbar before this screen's buttons are inflated.
        toolbar.getMenu().clear();
        toolbar.setTitle(getString(R.string.litres_page_hot));
        inflater.inflate(R.menu.buttons, menu);
        next = menu.findItem(R.id.next);
        previous = menu.findItem(R.id.previous);
        // Paging buttons show only when the total exceeds one page of 20, as in displayHotBooks.
        if (hotrecords > 20) {
            next.setVisible(true);
            previous.setVisible(true);
        }
        // Both handlers return false, so normal menu processing continues after the page change.
        next.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                moreHotBook(1);
                return false;
            }
        });
        previous.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                moreHotBook(2);
                return false;
            }
        });
    }

    /**
     * func updates the firstHotBookIndex var
     *
     * @param buttonCode: 1 means next page, 2 mean previous page
     *
     * @return true if update index is ok
     */
    private boolean checkHotIndex(int buttonCode) {
        // Worked example with hotrecords 45: next moves the start from 0 to 20 (20 < 45) and then
        // to 40 (40 < 45). A further next fails because 60 is not below 45, so the start stays 40.
        // Previous from 0 fails because -20 < 0. Any other code returns false and leaves the index
        // as it is.
        if (buttonCode == 1) {
            if ((firstHotBookIndex + 20) < hotrecords) {
                firstHotBookIndex = firstHotBookIndex + 20;
                return true;
            } else return false;
        } else if (buttonCode == 2) {
            if ((firstHotBookIndex - 20) >= 0) {
                firstHotBookIndex = firstHotBookIndex - 20;
                return true;
            } else return false;
        }
        return false;
    }

    private void searchHotBook() {
        // Each path out of getHotBooks or displayHotBooks hides this progress again.
        utils.showProgress(getActivity());
        getHotBooks();
    }

    @Background
    void getHotBooks() {

        /*
        Процедура поилка книжек
         */
        List<BookResultLitres.Book> books;
        BookResultLitres bookResultLitres = new BookResultLitres();
        URL url = null;
        URL allHotBooksUrl = null;
        // Base query for the hot list. Without a limit it is used only to read the total record
        // count.
        String hotBooksUrl = "https://robot.litres.ru/pages/catalit_browser/?rating=hot";

        try {
            // limitHot is appended as the limit parameter, giving "0,20" for the first page.
            url = new URL(hotBooksUrl + "&limit=" + limitHot);
            allHotBooksUrl = new URL(hotBooksUrl);
        } catch (MalformedURLException e) {
            // A malformed URL hides progress and stops without a toast.
            utils.hideProgress();
            e.printStackTrace();
            return;
        }

        try {
            // The unpaged request runs only while the total is still 0. Later pages reuse
            // allHotBooks, and an empty first answer means the count is tried again next time.
            if (hotrecords == 0) {
                allHotBooks = bookResultLitres.fetch(allHotBooksUrl);
                if (allHotBooks.getBooks() != null) {
                    // parseInt throws NumberFormatException on a non-numeric count. The catch
                    // below handles it with an error toast.
                    hotrecords = Integer.parseInt(allHotBooks.getRecords());
                }
            }

            // hotBookList keeps the answer for the current page only.
            hotBookList = bookResultLitres.fetch(url);
            books = hotBookList.getBooks();
            if (books != null) {

                // The total is re-read from allHotBooks, the unpaged answer, not from the page
                // answer.
                hotrecords = Integer.parseInt(allHotBooks.getRecords());

                // Получаем книжки и отображаем в основноv

                displayHotBooks(books);
            } else {
                // A null page hides progress and shows nothing else, with no toast.
                utils.hideProgress();
            }
        } catch (Exception e) {
            // Any failure in fetching or parsing ends here: progress is hidden and an error toast
            // is shown.
            utils.hideProgress();
            utils.showToast(getString(R.string.error), getContext());
            e.printStackTrace();
        }


    }


    @UiThread
    void displayHotBooks(List<BookResultLitres.Book> books) {
        // The list is detached from its old adapter before the new page is attached.
        hotbookadapter = new SearchBooksInfoAdapter(getContext(), books);
        hotListLitres.setAdapter(null);

        // hotrecords is the catalog total, not the page size. With a total of 0, both paging items
        // are hidden and a not-found toast is shown.
        if (hotrecords > 0) {
            if (hotrecords > 20) {
                next.setVisible(true);
                previous.setVisible(true);
            }
            hotBookResultLitres.clear();
            hotListLitres.setAdapter(hotbookadapter);

            utils.hideProgress();

        } else {

            // default settings
            next.setVisible(false);
            previous.setVisible(false);
            utils.hideProgress();
            Toast toast = Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT);
            toast.show();

        }
        utils.hideProgress();
    }

    /**
     * if we can, searching new books and update limitHot string.
     * buttonCode: 1 - func call by next button
     * buttonCode: 2 - func call by previous button
     *
     * @param buttonCode: define what button wos pushed
     */
    private void moreHotBook(int buttonCode) {
        if (buttonCode == 1) {
            if (checkHotIndex(1)) {
                // lastHotBookIndex is never changed here, so the second number stays 20. One next
                // from 0 gives "20,20", and a second gives "40,20".
                limitHot = firstHotBookIndex + "," + lastHotBookIndex;
                searchHotBook();
            } else {
                // At the end of the range no request is made and a not-found toast is shown. The
                // previous branch does the same at the start.
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();

            }
        } else if (buttonCode == 2) {
            if (checkHotIndex(2)) {
                limitHot = firstHotBookIndex + "," + lastHotBookIndex;
                searchHotBook();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
