/*
 * Searches the OMDb web API and shows the results in a list. A query from the search field or the
 * button goes to search, which resets to page 1 and calls doInBackground. That picks a lookup by
 * id for queries starting with "tt" and a title search otherwise, and both go through searchVideo
 * off the UI thread. A title search fetches one page of hits, then fetches full details for every
 * hit in parallel before showing them. The next and previous menu items move currentPage within
 * pages and rerun the same query, while tapping or long-pressing a row opens it or saves it.
 */
package kava.mymedia.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.StrictMode;
import android.util.Log;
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

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kava.mymedia.R;
import kava.mymedia.omdb.SingleVideoFromOmdbAdapter;
import kava.mymedia.omdb.SingleVideoResult;
import kava.mymedia.omdb.VideoFromOmdbAdapter;
import kava.mymedia.omdb.VideoResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.videofromomdb)
public class OmdbSearch extends BaseFragment {
    /**
     * Looked up through the activity in initViews, not through the fragment's own view.
     */
    private ListView listOmdb;
    private RelativeLayout splash;
    private Button searchButton;
    private EditText searchView;
    /**
     * Created in onCreateOptionsMenu; the UI runnables in searchVideo change their visibility, so
     * the menu must exist before a title search finishes.
     */
    private MenuItem next, previous;
    /**
     * Holds the raw hits of one title search page and is only used to collect their ids.
     */
    private VideoFromOmdbAdapter videoAdapter;
    /**
     * Holds the detailed records that the list shows; both row click handlers read it by position.
     */
    private SingleVideoFromOmdbAdapter singleVideoAdapter;
    private ArrayList<VideoResult> videoResults = new ArrayList<>();
    private ArrayList<SingleVideoResult> singleVideoResults = new ArrayList<>();
    /**
     * Page count of the last title search, for example 3 for 23 results; it stays 0 until one
     * succeeds.
     */
    private double pages = 0;
    /**
     * One-based page sent with each title search; search resets it and moreMovie moves it.
     */
    private int currentPage = 1;

    @AfterViews
    void initViews() {
        // Lifts StrictMode checks for the calling thread, so disk or network work on it is not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        listOmdb = getActivity().findViewById(R.id.listOmdb);
        splash = getActivity().findViewById(R.id.omdbSplash);
        searchButton = getActivity().findViewById(R.id.searchButton);
        searchView = getActivity().findViewById(R.id.search);
        listOmdb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes singleVideoAdapter, the adapter that searchVideo puts on
                // the list.
                SingleVideoResult video = singleVideoAdapter.getItem(position);
                title = video.getTitle();
                actors = video.getActors();
                year = video.getYear_release();
                genre = video.getGenre();
                rating = video.getRating();
                // Category codes: a type containing "movie" gives "2", "series" gives "4", and
                // anything else gives "5".
                if (video.getType().contains("movie")) {
                    category = "2";
                } else if (video.getType().contains("series")) {
                    category = "4";
                } else {
                    category = "5";
                }
                // Animation overrides the type, so a movie with genre "Animation, Comedy" ends up
                // with "3".
                if (video.getGenre() != null) {
                    if (video.getGenre().contains("Animation")) {
                        category = "3";
                    }
                }
                type = video.getType();
                videoid = video.getImdbid();
                videosourceurl = "https://www.imdb.com/title/" + video.getImdbid() + "/";
                coverurl = video.getCover();
                annotation = video.getAnno();
                // The screen switch comes after all the fields above are set.
                mainActivity.fragmentSelected(23);
            }
        });
        listOmdb.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                CharSequence[] item = {getString(R.string.save), getString(R.string.save_todo_video)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                todo_status = 0;
                                // The boolean that saveOmdbItem returns only decides which toast
                                // is shown.
                                if (saveOmdbItem(position, singleVideoAdapter, todo_status)) {
                                    Toast.makeText(getContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                todo_status = 1;
                                if (saveOmdbItem(position, singleVideoAdapter, todo_status)) {
                                    Toast.makeText(getContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                        // The drawer is refreshed after either choice, even when the save failed.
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
                // Only the search action is consumed; for any other action it returns false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchView.getText().toString();
                    // An empty query gets a toast and no request, but the action still counts as
                    // handled.
                    if (!query.isEmpty()) {
                        search(query);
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
                final String query = searchView.getText().toString();
                if (!query.isEmpty()) {
                    search(query);
                } else {
                    showToast(getString(R.string.emptySearchQuery));
                }
            }
        });
        // Needed so onCreateOptionsMenu runs and creates next and previous.
        setHasOptionsMenu(true);
        // The splash stays until searchVideo finds at least one result.
        splash.setVisibility(View.VISIBLE);
        listOmdb.setVisibility(View.GONE);
        toolbar = getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Removes items another screen left on the shared toolbar before this screen's buttons are
        // inflated.
        toolbar.getMenu().clear();
        toolbar.setTitle(getString(R.string.search_video_title));
        menuInflater.inflate(R.menu.buttons, menu);
        next = menu.findItem(R.id.next);
        previous = menu.findItem(R.id.previous);
        // With pages 3: page 1 shows only next, page 3 shows only previous, and page 2 shows both.
        // When pages is 1 or less, neither item is touched.
        if (pages > 1) {
            if (currentPage == 1) {
                previous.setVisible(false);
                next.setVisible(true);
            } else {
                if (pages == currentPage) {
                    next.setVisible(false);
                    previous.setVisible(true);
                } else {
                    next.setVisible(true);
                    previous.setVisible(true);
                }
            }
        }
        next.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // 1 moves forward and 2 moves back; see moreMovie.
                moreMovie(1);
                return false;
            }
        });
        previous.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                moreMovie(2);
                return false;
            }
        });
    }

    private void search(String query) {
        // A new query always starts from the first page, whatever page the last one reached.
        currentPage = 1;
        OmdbSearch.query = query;
        if (utils.checkNetwork(getContext()) && !OmdbSearch.query.equals("")) {
            hideSoftKeyboard();
            // The subclass overrides doInBackground to run on a background executor, so this
            // returns at once.
            doInBackground();
        } else if (!utils.checkNetwork(getContext())) {
            Toast.makeText(getContext(), getString(R.string.networkUnavailable), Toast.LENGTH_SHORT).show();
        } else if (title.equals("")) {
            Toast.makeText(getContext(), getString(R.string.emptySearchQuery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a background thread, so every view change is posted with runOnUiThread. queryType
     * "s" is a title search for currentPage, and "i" is a lookup of one record by id.
     */
    private void searchVideo(String query, String queryType) throws IOException {
        // Both lists are emptied first so that a new page replaces the old results instead of
        // adding to them. The shown list keeps its own rows until the new adapter replaces it.
        videoResults.clear();
        singleVideoResults = new ArrayList<>();
        // The query is percent-encoded, with spaces as %20.
        query = URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        URL url = new URL("https://omdbapi.com/?" + queryType + "=" + query + "&apikey=YOUR_OMDB_API_KEY&page=" + currentPage);
        Log.d("URLSS", "?" + queryType + "=" + query + "&page=" + currentPage);
        StringBuilder jsonData = utils.getDataFromUrl(url);
        // An empty body counts as a failed request, and the screen keeps what it showed before.
        if (jsonData.length() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        switch (queryType) {
            case "s":
                // Wraps videoResults, which was just cleared, so it holds only this page's hits.
                videoAdapter = new VideoFromOmdbAdapter(getContext(), videoResults);
                JSONObject reply;
                JSONArray jsonArray;
                String totalResults;
                try {
                    reply = new JSONObject(jsonData.toString());
                    // A reply that is not JSON or has no totalResults ends here with an error
                    // toast, and pages keeps its old value.
                    totalResults = reply.get("totalResults").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // OMDb pages hold 10 hits, so totalResults "23" gives ceil(2.3) = 3 pages.
                pages = Math.ceil(Double.parseDouble(totalResults) / 10);
                try {
                    // If there is no Search array, a not-found toast is shown and nothing else
                    // changes on screen. pages has already been updated at this point.
                    jsonArray = reply.getJSONArray("Search");
                    videoAdapter.addAll(VideoResult.fromJSONArray(jsonArray));
                } catch (JSONException e) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                }
                int hitCount = videoAdapter.getCount();
                singleVideoAdapter = new SingleVideoFromOmdbAdapter(getContext(), singleVideoResults);
                // One detail request per hit, up to 8 running at a time; a full page of 10 hits
                // needs two rounds.
                ExecutorService executor = Executors.newFixedThreadPool(8);
                for (int i = 0; i <= hitCount - 1; i++) {
                    final int finalI = i;
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // finalI is a copy of i because the anonymous class can only capture
                            // an effectively final variable.
                            String id = videoAdapter.getItem(finalI).getImdbid();
                            try {
                                URL url = new URL("https://omdbapi.com/?i=" + id + "&apikey=YOUR_OMDB_API_KEY");
                                StringBuilder jsonData = utils.getDataFromUrl(url);
                                Gson gson = new Gson();
                                SingleVideoResult value = gson.fromJson(jsonData.toString(), SingleVideoResult.class);
                                // Rows are added in the order the requests finish, not in search
                                // order. A request that fails, or ends after the wait, leaves its
                                // row out.
                                if (!Thread.currentThread().isInterrupted()) {
                                    singleVideoAdapter.add(value);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // shutdown lets queued tasks finish and blocks new ones. The wait lasts at most 15
                // seconds, then shutdownNow interrupts whatever is still running.
                executor.shutdown();
                try {
                    executor.awaitTermination(15000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                executor.shutdownNow();
                // The user may have left the screen during the wait.
                if (getActivity() == null) {
                    return;
                }
                // The list is shown only if at least one detail record arrived; otherwise the
                // splash comes back and both paging items are hidden.
                if (!singleVideoAdapter.isEmpty()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            splash.setVisibility(View.GONE);
                            listOmdb.setVisibility(View.VISIBLE);
                            listOmdb.setAdapter(singleVideoAdapter);
                            // The same visibility rules as in onCreateOptionsMenu, applied again
                            // after each page loads.
                            if (pages > 1) {
                                if (currentPage == 1) {
                                    previous.setVisible(false);
                                    next.setVisible(true);
                                } else {
                                    if (pages == currentPage) {
                                        next.setVisible(false);
                                        previous.setVisible(true);
                                    } else {
                                        next.setVisible(true);
                                        previous.setVisible(true);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            splash.setVisibility(View.VISIBLE);
                            listOmdb.setVisibility(View.GONE);
                            next.setVisible(false);
                            previous.setVisible(false);
                            Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case "i":
                // A lookup by id gives at most one record; it is not paged, so next and previous
                // are left as they are.
                singleVideoAdapter = new SingleVideoFromOmdbAdapter(getContext(), singleVideoResults);
                Gson gson = new Gson();
                SingleVideoResult value = gson.fromJson(jsonData.toString(), SingleVideoResult.class);
                // OMDb puts "False" in Response when no record matches the id.
                if (value.getResponse().equals("False")) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                } else {
                    singleVideoAdapter.addAll(value);
                    if (!singleVideoAdapter.isEmpty()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                splash.setVisibility(View.GONE);
                                listOmdb.setVisibility(View.VISIBLE);
                                listOmdb.setAdapter(singleVideoAdapter);
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                splash.setVisibility(View.VISIBLE);
                                listOmdb.setVisibility(View.GONE);
                                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Stores the chosen search kind in type before searching, and hides the progress indicator
     * after a normal return and after an IOException.
     */
    @Background
    void doInBackground() {
        utils.showProgress(getActivity());
        try {
            // An id such as "tt0000001" is looked up directly; any other text is searched as a
            // title.
            if (query.startsWith("tt")) {
                type = "i";
                searchVideo(query, "i");
                utils.hideProgress();
            } else {
                type = "s";
                searchVideo(query, "s");
                utils.hideProgress();
            }
        } catch (IOException e) {
            e.printStackTrace();
            utils.hideProgress();
        }
    }

    /**
     * id 1 moves forward and 2 moves back, rerunning the stored query for the new page. With pages
     * 3, moving forward from page 3 or back from page 1 only shows a not-found toast.
     */
    private void moreMovie(int id) {
        if (id == 1) {
            if (currentPage < pages) {
                currentPage++;
                doInBackground();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        } else if (id == 2) {
            if (currentPage > 1) {
                currentPage--;
                doInBackground();
            } else {
                Toast.makeText(getContext(), getString(R.string.notFound), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
