package kava.mymedia.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import kava.mymedia.R;

/**
 * Shown instead of a list whose category is empty. The activity's toolbar keeps its search, as on
 * the list screens.
 */
public class Placeholder extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView empty = new TextView(getContext());
        empty.setText(R.string.empty_data);
        empty.setGravity(Gravity.CENTER);
        return empty;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        getActivity().onCreateOptionsMenu(toolbar.getMenu());
    }
}
