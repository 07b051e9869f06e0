/*
 * Backs a list view of reviews, keeping the given list and filling one row per review with its
 * login, date, caption and body text. Rows are recycled, so each optional field is hidden when its
 * value is empty and made visible again otherwise.
 */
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
        // The position serves as the item id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view;
        if (convertView == null) {
            // The reviews layout's root must be a LinearLayout, because both fresh and recycled
            // rows are cast to it.
            view = (LinearLayout) inflater.inflate(R.layout.reviews, group, false);
        } else {
            view = (LinearLayout) convertView;
        }
        ReviewsResultLitres.Recense recense = getItem(position);
        TextView loginView = view.findViewById(R.id.userLogin);
        TextView dateView = view.findViewById(R.id.dateRecense);
        TextView captionView = view.findViewById(R.id.recenseTitle);
        TextView recenseView = view.findViewById(R.id.recense);
        // Visibility is reset in both branches because a recycled row may still be hiding a field
        // from the review it showed before.
        if (recense.getCaption().equals(""))
        {
            captionView.setVisibility(View.GONE);
        } else
        {
            captionView.setVisibility(View.VISIBLE);
            captionView.setText(recense.getCaption());
        }
        if (recense.getLogin().equals(""))
        {
            loginView.setVisibility(View.GONE);
        } else
        {
            loginView.setVisibility(View.VISIBLE);
            loginView.setText(recense.getLogin());
        }
        if (recense.getAdded().equals(""))
        {
            dateView.setVisibility(View.GONE);
        } else
        {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(recense.getAdded());
        }
        // The body is set even when empty, so a recycled row never keeps an earlier review's text.
        recenseView.setText(recense.getRecense());
        return view;
    }
}
