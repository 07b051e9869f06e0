/*
 * Shows the current book's reviews in a list. After the views are bound it sets the toolbar title,
 * fetches the reviews for hubid with the session sid, and fills the list through
 * ReviewsInfoAdapter.
 */
package kava.mymedia.fragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.net.URL;
import java.util.List;

import kava.mymedia.MainActivity;
import kava.mymedia.R;
import kava.mymedia.Utils;
import kava.mymedia.litres.ReviewsInfoAdapter;
import kava.mymedia.litres.ReviewsResultLitres;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.list)
public class BookReviews extends BaseFragment {

    @Bean
    Utils utils;

    MainActivity mainActivity;

    private Toolbar toolbar;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the toolbar's menu so actions from the previous screen do not remain.
        toolbar.getMenu().clear();
    }

    @AfterInject
    void loadThemes() { utils.loadTheme(getActivity()); }

    @AfterViews
    void createView() {

        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        mainActivity = (MainActivity) getActivity();

        // Any failure while building the URL, fetching or filling the list ends in a short toast
        // and leaves the list unchanged.
        try {
            getRecenses();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), R.string.get_recenses_failed, Toast.LENGTH_SHORT).show();
        }

        setHasOptionsMenu(true);
    }

    private void getRecenses() throws Exception {
        // The query carries sid and hubid as the sid and art parameters.
        URL url = new URL("https://robot.litres.ru/pages/catalit_get_recenses/?sid=" + sid + "&art=" + hubid);
        List reviewsResult = new ReviewsResultLitres().fetch(url).getRecenses();

        ReviewsInfoAdapter reviewsInfoAdapter = new ReviewsInfoAdapter(getActivity(), reviewsResult);

        // The list is looked up through the activity by the platform list id.
        ListView reviewsList = getActivity().findViewById(android.R.id.list);
        reviewsList.setAdapter(reviewsInfoAdapter);
    }
}
