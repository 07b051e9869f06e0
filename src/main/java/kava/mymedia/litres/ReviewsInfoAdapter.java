package kava.mymedia.litres;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kava.mymedia.R;

/**
 * Shows one review per row. The list is kept by reference, so callers must call
 * notifyDataSetChanged after changing it.
 */
public class ReviewsInfoAdapter extends BaseAdapter {

    private List<ReviewsResultLitres.Recense> recenses;
    private Context context;

    public ReviewsInfoAdapter(Context context, List<ReviewsResultLitres.Recense> recenses) {
        this.recenses = recenses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return recenses.size();
    }

    @Override
    public ReviewsResultLitres.Recense getItem(int position) {
        return recenses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it is not stable across list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view;
        // The cast assumes recycled rows come from the reviews layout, whose root is a
        // LinearLayout.
        if (convertView == null) {
            view = (LinearLayout) inflater.inflate(R.layout.reviews, group, false);
        } else {
            view = (LinearLayout) convertView;
        }
        ReviewsResultLitres.Recense recense = getItem(position);
        TextView view1 = view.findViewById(R.id.userLogin);
        TextView view2 = view.findViewById(R.id.dateRecense);
        TextView view3 = view.findViewById(R.id.recenseTitle);
        TextView view4 = view.findViewById(R.id.recense);
        // Getters return "" for absent attributes. An empty caption, login or date hides its view
        // rather than showing blank text.
        if (recense.getCaption().equals(""))
        {
            view3.setVisibility(View.GONE);
        } else
        {
            view3.setVisibility(View.VISIBLE);
            view3.setText(recense.getCaption());
        }
        if (recense.getLogin().equals(""))
        {
            view1.setVisibility(View.GONE);
        } else
        {
            view1.setVisibility(View.VISIBLE);
            view1.setText(recense.getLogin());
        }
        if (recense.getAdded().equals(""))
        {
            view2.setVisibility(View.GONE);
        } else
        {
            view2.setVisibility(View.VISIBLE);
            view2.setText(recense.getAdded());
        }
        // The review body is always set, and is "" when the text is missing.
        view4.setText(recense.getRecense());
        return view;
    }
}
