/*
 * Lists the books of one series from the LitRes catalog and opens the one the user picks. Once
 * views are bound, createBookItemView reads the stored session id, hooks item clicks, prepares the
 * toolbar and calls searchBook. searchBook shows a progress dialog and starts getBooks in the
 * background. getBooks builds the catalog URL from sid and seriesid and fetches the list. It
 * passes the items to displayBooks, which installs a SearchBooksInfoAdapter; every other outcome
 * of getBooks calls hideProgress itself. A click copies the chosen book's details into inherited
 * fields and asks the main activity to show screen 22.
 */
package kava.mymedia.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kava.mymedia.R;
import kava.mymedia.litres.BookResultLitres;
import kava.mymedia.litres.SearchBooksInfoAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.seriesbookfromlitres)
public class BookSeries
    extends BaseFragment
{

    /**
     * Bound to R.id.list_litres after inflation and set back to null when the view is destroyed.
     * displayBooks relies on that null.
     */
    @ViewById
    ListView list_litres;
    private Toolbar toolbar;
    /**
     * Stays empty until loadSid reads "Sid" from the "CommonPrefs" preferences. An empty value
     * still goes into the request URL.
     */
    private String sid = "";
    private ArrayList<BookResultLitres> bookResultLitres = new ArrayList<BookResultLitres>();
    private BookResultLitres.CatalitFb2Books bookList;
    private BookResultLitres.Book book;
    /**
     * Assigned only in displayBooks. searchItem reads it, which works because rows exist only
     * after an adapter is set.
     */
    private SearchBooksInfoAdapter bookadapter;
    /**
     * Created by showProgress and dismissed by hideProgress, so hideProgress expects showProgress
     * to have run first.
     */
    private ProgressDialog progress;

    @AfterInject
    void loadThemes() {
        utils.loadTheme(getActivity());
    }

    @AfterViews
    void createBookItemView() {
        // Must run before searchBook so that the URL carries the current session id.
        loadSid();
        list_litres.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchItem(position);
            }

        });
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        // Makes the framework call onCreateOptionsMenu, which replaces the null title set above
        // with the series name.
        setHasOptionsMenu(true);
        searchBook();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        toolbar.setTitle(seriesname);
        toolbar.getMenu().clear();
    }

    private void searchBook() {
        showProgress();
        getBooks();
    }

    @Override
    public void loadSid() {
        SharedPreferences bookPrefs = getActivity().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        sid = bookPrefs.getString("Sid", "");
    }

    @Background
    void getBooks() {
        BookResultLitres bookfetcher = new BookResultLitres();
        URL url = null;
        try {
            // The two values are concatenated without encoding. For example, sid "abc" and
            // seriesid "42" end the URL with "&sid=abc&sequence=42".
            url = new URL("https://robot.litres.ru/pages/catalit_browser/?lfrom=5024935&sid="+ sid+"&sequence="+ seriesid);
        } catch (MalformedURLException e) {
            hideProgress();
            e.printStackTrace();
            return;
        }
        try {
            // A network or parse failure throws here and reaches the catch below, which closes the
            // dialog and shows an error toast. A null bookList also ends there.
            bookList = bookfetcher.fetch(url);
            final List<BookResultLitres.Book> items = bookList.getBooks();
            // A null list means nothing to show, so only the dialog is closed and the list keeps
            // its previous content.
            if (items != null) {
                displayBooks(items);
            } else {
                hideProgress();
            }
        } catch (Exception e) {
            hideProgress();
            showToast(getString(R.string.error));
            e.printStackTrace();
        }
    }

    public void showProgress() {
        progress = ProgressDialog.show(getActivity(), "", getString(R.string.progress_text), true);
    }

    public void hideProgress() {
        progress.dismiss();
    }

    @UiThread
    void displayBooks(final List<BookResultLitres.Book> items) {
        // The screen may be gone by the time the books arrive.
        if (list_litres == null) {
            hideProgress();
            return;
        }
        bookadapter = new SearchBooksInfoAdapter(getActivity(), items);
        // The old adapter is detached before the new one is installed.
        list_litres.setAdapter(null);
        bookResultLitres.clear();
        list_litres.setAdapter(bookadapter);
        hideProgress();
    }

    /**
     * The position maps straight onto the adapter's items because the list has no header rows.
     */
    private void searchItem(int position) {
        book = bookadapter.getItem(position);
        author = book.getAuthorName();
        annotation = book.getAnnotation();
        twoannotation = book.getTwoAnnotation();
        date = book.getDate();
        title = book.getBookTitle();
        // Adds the same lfrom parameter that the catalog request uses.
        bookurl = book.getSrcUrl() + "&lfrom=5024935";
        dataurl = book.getUrl();
        coverurl = book.getCover();
        hubid = book.getHubId();
        price = book.getEndPrice();
        type = book.getType();
        fragment = book.getFragment();
        payed = book.getPayed();
        recenses = book.getRecenses();
        rating = book.getRating();
        seriesid = book.getSeriesId();
        seriesname = book.getSeriesName();
        seriesnumber = book.getSeriesNumber();
        // Every field is assigned before the switch to screen 22.
        mainActivity.fragmentSelected(22);
    }

    public void search() {
        // The list is refetched only when a network is available. Otherwise a short toast appears
        // and the current list stays.
        if (utils.checkNetwork(getActivity())) {
            searchBook();
        } else if (!utils.checkNetwork(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.networkUnavailable), Toast.LENGTH_SHORT).show();
        }
    }

}
