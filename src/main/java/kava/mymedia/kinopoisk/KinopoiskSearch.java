/*
 * Lets the user search films by keyword, page through the results, open one in detail or save it.
 * A search from the button or the keyboard resets to page one and calls search, which checks the
 * network and starts doInBackground. That runs searchVideo off the UI thread: it fetches one page
 * of results, fetches each film's description in parallel, then hands a new adapter and the
 * paging-arrow visibility back to the UI thread. The next and previous items move currentPage
 * within 1..pages and rerun the same search. Clicking a row copies its data into fields inherited
 * from BaseFragment; a long press offers two save options.
 */
package kava.mymedia.kinopoisk;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kava.mymedia.R;
import kava.mymedia.Utils;
import kava.mymedia.fragments.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.videofromkinopoisk)
public class KinopoiskSearch extends BaseFragment {
    private ListView listKinopoisk;
    private EditText searchView;
    private Button searchButton;
    private RelativeLayout splash;
    private SingleVideoFromKinopoiskAdapter singleVideoAdapter;
    private ArrayList<SearchKinopoiskResult.Movie> videoResults = new ArrayList<>();
    private ArrayList<SearchKinopoiskResult.Movie> foundMovies = new ArrayList<>();
    private MenuItem next;
    private MenuItem previous;
    /**
     * Stays 0 until a search returns a nonzero page count. It decides whether the arrows show and
     * is the upper bound for paging.
     */
    private int pages = 0;
    /**
     * One-based. It is reset to 1 for each new query and otherwise changed only by moreMovie.
     */
    private int currentPage = 1;
    /**
     * Holds the last submitted query. Paging reuses it, so editing the box without searching again
     * does not change what next and previous fetch.
     */
    private String queryPhrase = "";
    private Gson gson;
    @Bean
    Utils utils;

    @AfterViews
    void initViews() {

        // Views are looked up through the activity, not the fragment's own view, so these ids must
        // exist in the activity's current hierarchy.
        listKinopoisk = getActivity().findViewById(R.id.listKinopoisk);
        splash = getActivity().findViewById(R.id.kinopoiskSplash);
        searchButton = getActivity().findViewById(R.id.searchButton);
        searchView = getActivity().findViewById(R.id.search);
        gson = new Gson();
        listKinopoisk.setVisibility(View.GONE);
        listKinopoisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's rows are Movie objects, so the item is cast directly.
                SearchKinopoiskResult.Movie item = (SearchKinopoiskResult.Movie) parent.getItemAtPosition(position);
                title = item.getTitle();
                year = item.getYear();
                genre = item.getGenre();
                rating = item.getRating();

                // The category is chosen from text matches. The description check comes first, so
                // a match there wins over the name check, and anything else gets "2".
                if (item.getDescription().contains("\u0430\u043d\u0438\u043c\u0435")) {
                    category = "3";
                } else if (item.getName_ru().contains("(сериал)")) {
                    category = "4";
                } else {
                    category = "2";
                }
                kinopoisk_trailer_url = item.getVideoURL();
                type = item.getType();
                videoid = String.valueOf(item.getId());
                // The film id is appended to a fixed film-page prefix, followed by a trailing
                // slash.
                videosourceurl = "https://www.kinopoisk.ru/film/" +
                        videoid + "/";
                coverurl = item.getPoster();
                annotation = item.getDescription();
                // Every shared field above is filled in before fragmentSelected is called.
                mainActivity.fragmentSelected(31);
            }
        });
        listKinopoisk.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                CharSequence contextMenuList[] = {getString(R.string.save), getString(R.string.save_todo_video)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(contextMenuList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                BaseFragment.todo_status = 0;
                                // position indexes into the adapter the long press came from. A
                                // false return shows the error toast instead of the saved one.
                                if (saveKinopoiskItem(position, (SingleVideoFromKinopoiskAdapter) parent.getAdapter(), todo_status)) {
                                    Toast.makeText(getContext(), getString(R.string.saved),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                            case 1: {
                                BaseFragment.todo_status = 1;
                                if (saveKinopoiskItem(position, (SingleVideoFromKinopoiskAdapter) parent.getAdapter(), todo_status)) {
                                    Toast.makeText(getContext(), getString(R.string.saved),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                        }
                        // Runs after the save attempt, whatever its outcome.
                        updateDrawer();
                    }
                });
                builder.show();
                return true;
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here. Returning false for other
                // actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    queryPhrase = searchView.getText().toString();
                    if (!queryPhrase.isEmpty()) {
                        // A new query always restarts at page one.
                        currentPage = 1;
                        search(queryPhrase);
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
                queryPhrase = searchView.getText().toString();
                if (!queryPhrase.isEmpty()) {
                    currentPage = 1;
                    search(queryPhrase);
                } else {
                    showToast(getString(R.string.emptySearchQuery));
                }
            }
        });
        // The splash stays visible and the list stays hidden until a search returns rows.
        splash.setVisibility(View.VISIBLE);
        listKinopoisk.setVisibility(View.GONE);
        toolbar = getActivity().findViewById(R.id.toolbar);
        // Without this, onCreateOptionsMenu is not called and the paging items never appear.
        setHasOptionsMenu(true);
    }

    /**
     * Fetches one film's detail record and returns its description. It returns an empty string on
     * a bad URL, a read failure or a null parse result. This runs on the executor threads started
     * by searchVideo.
     */
    private String getDescription(int id) {
        URL json;
        try {
            json = new URL("https://api.kinopoisk.cf/getFilm?filmID=" + id);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        try {
            StringBuilder ret = utils.getDataFromUrl(json);
            KinopoiskItem result = gson.fromJson(ret.toString(), KinopoiskItem.class);
            if (result != null && result.getDescription() != null) {
                return result.getDescription();
            } else {
                return "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the toolbar menu held before this fragment's menu is inflated.
        toolbar.getMenu().clear();
        toolbar.setTitle(getString(R.string.kinopoisk));
        inflater.inflate(R.menu.buttons, menu);
        next = menu.findItem(R.id.next);
        previous = menu.findItem(R.id.previous);

        // The arrows are made visible here only when more than one page is already known.
        // Otherwise they keep the visibility set in the menu resource.
        if (pages > 1) {
            next.setVisible(true);
            previous.setVisible(true);
        }

        next.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Flag 1 moves forward and flag 2 moves back. Returning false lets the click also
                // reach the normal menu-item handling.
                moreMovie(1);
                return false;
            }
        });

        previous.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                moreMovie(2);
                return false;
            }
        });
    }

    private void search(String queryPhrase) {
        // Both callers already reject an empty query, so in practice only the network check fails
        // here. The network is checked first, so with no network the toast reports that alone.
        if ((utils.checkNetwork(getContext())) && !queryPhrase.equals("")) {
            hideSoftKeyboard();
            doInBackground();
        } else {
            if (!utils.checkNetwork(getContext())) {
                Toast.makeText(getContext(), getString(R.string.networkUnavailable),
                        Toast.LENGTH_SHORT).show();
            } else if (queryPhrase.equals("")) {
                Toast.makeText(getContext(), getString(R.string.emptySearchQuery),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void searchVideo(String queryPhrase) throws IOException {
        // Both lists are emptied before each request, including page changes. The shown list keeps
        // its own rows until the new adapter replaces it.
        videoResults.clear();
        foundMovies = new ArrayList<>();
        // Spaces become colons before URL encoding; for example, "star wars" is sent as
        // "star%3Awars".
        queryPhrase = queryPhrase.replaceAll(" ", ":");
        // The page number comes from currentPage, so paging and new searches share this one
        // request shape.
        URL json = new URL("https://api.kinopoisk.cf/searchFilms?keyword=" + URLEncoder.encode(queryPhrase, "UTF-8") + "&page=" + currentPage);
        StringBuilder ret = utils.getDataFromUrl(json);
        // The adapter wraps the fresh, empty foundMovies list and is filled only after the
        // descriptions have been collected.
        singleVideoAdapter = new SingleVideoFromKinopoiskAdapter(getContext(), foundMovies);
        SearchKinopoiskResult result = gson.fromJson(ret.toString(), SearchKinopoiskResult.class);
        // A null parse result or zero pages counts as no results, and pages keeps its earlier
        // value in that case.
        if (result != null && result.getPages() != 0) {
            pages = result.getPages();
            // descriptions are fetched in parallel, one request per found movie
            ExecutorService ex = Executors.newFixedThreadPool(8);
            for (final SearchKinopoiskResult.Movie movie : result.searchFilms) {
                ex.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Each task writes only its own movie's field.
                        movie.description = getDescription(movie.id);
                    }
                });
            }
            // shutdown accepts no new tasks but lets queued ones finish. awaitTermination then
            // blocks this background thread for up to 10 seconds.
            ex.shutdown();
            try {
                // If the wait times out, the list is still built. Movies whose task has not
                // finished keep whatever description they had at that moment.
                ex.awaitTermination(10000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Every returned movie is added, whether or not its description arrived. The adapter
            // is filled before the UI thread attaches it.
            singleVideoAdapter.addAll(result.searchFilms);
            // The user may have left the screen during the wait.
            if (getActivity() == null) {
                return;
            }
            if (!singleVideoAdapter.isEmpty()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The arrows follow the page count and show only when pages is above 1.
                        if (pages > 1) {
                            next.setVisible(true);
                            previous.setVisible(true);
                        } else {
                            next.setVisible(false);
                            previous.setVisible(false);
                        }
                        splash.setVisibility(View.GONE);
                        listKinopoisk.setVisibility(View.VISIBLE);
                        listKinopoisk.setAdapter(singleVideoAdapter);
                        utils.hideProgress();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        next.setVisible(false);
                        previous.setVisible(false);
                        Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                        splash.setVisibility(View.VISIBLE);
                        listKinopoisk.setVisibility(View.GONE);
                        utils.hideProgress();
                    }
                });
            }
        } else {
            // This is the same no-results state as the empty-adapter branch, used when the
            // response parses to nothing or reports zero pages.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    next.setVisible(false);
                    previous.setVisible(false);
                    Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                    splash.setVisibility(View.VISIBLE);
                    listKinopoisk.setVisibility(View.GONE);
                    utils.hideProgress();
                }
            });
        }
    }

    @Background
    void doInBackground() {
        try {
            // Progress is shown from this background thread. The UI-thread branches of searchVideo
            // and the catch below hide it again.
            utils.showProgress(getActivity());
            searchVideo(queryPhrase);
        } catch (IOException e) {
            e.printStackTrace();
            utils.hideProgress();
        }
    }

    private void moreMovie(int flag) {
        // Moves one page within 1..pages and reruns the stored query; at either end it only shows
        // the not-found toast. Example: with pages 3 and currentPage 3, next just shows the toast
        // while previous loads page 2.
        switch (flag) {
            case 1: {
                if (currentPage < pages) {
                    currentPage++;
                    doInBackground();
                } else {
                    Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                if (currentPage > 1) {
                    currentPage--;
                    doInBackground();
                } else {
                    Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

}
