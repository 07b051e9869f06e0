/*
 * Binds movie search results to list rows for an ArrayAdapter and reuses a recycled row when one
 * is passed in. Each row shows the title, genre, year and rating, plus a poster loaded with
 * Picasso, with placeholders for missing data.
 */
package kava.mymedia.kinopoisk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import kava.mymedia.R;
import kava.mymedia.Utils_;

public class SingleVideoFromKinopoiskAdapter extends ArrayAdapter<SearchKinopoiskResult.Movie> {

    public SingleVideoFromKinopoiskAdapter(Context context, List<SearchKinopoiskResult.Movie> objects) {
        // The layout id given here serves only ArrayAdapter's default getView; the override below
        // inflates notes_row itself.
        super(context, R.layout.notes_row, objects);
    }



    @Override
    public View getView(int position, View view, ViewGroup container) {
        RelativeLayout itemLayout;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The cast requires notes_row's root to be a RelativeLayout; a recycled view passed in
            // must also be a row from this adapter.
            itemLayout = (RelativeLayout) inflater.inflate(R.layout.notes_row, container, false);
        } else {
            itemLayout = (RelativeLayout) view;
        }

        SearchKinopoiskResult.Movie item = getItem(position);

        TextView title = itemLayout.findViewById(R.id.text1);
        TextView genre = itemLayout.findViewById(R.id.text2);
        TextView year = itemLayout.findViewById(R.id.text3);
        TextView rating = itemLayout.findViewById(R.id.text5);
        ImageView cover = itemLayout.findViewById(R.id.item_icon);
        ImageView stars = itemLayout.findViewById(R.id.image_group_rating);
        // Both rating views are set visible on every bind instead of relying on the layout's
        // initial visibility.
        stars.setVisibility(View.VISIBLE);

        rating.setVisibility(View.VISIBLE);
        Utils_.getInstance_(itemLayout.getContext()).setText(title,  item.getTitle());
        Utils_.getInstance_(itemLayout.getContext()).setText(genre, item.getGenre());

        // getYear never returns null, so equals is safe here; an empty year shows the empty_data
        // string at text size 12.
        if (item.getYear().equals("")){
            Utils_.getInstance_(itemLayout.getContext()).setText(year, getContext().getString(R.string.empty_data));
            year.setTextSize(12);
        }else {
            Utils_.getInstance_(itemLayout.getContext()).setText(year, item.getYear());
        }
        // Both an empty rating and "N/A" are shown as "n/a"; getRating has already cut off any
        // parenthesised part.
        if (!TextUtils.isEmpty(item.getRating()) && !item.getRating().equals("N/A")) {
            rating.setText(item.getRating());
        } else {
            rating.setText("n/a");
        }
        // "empty" is the sentinel getPoster returns for a missing posterURL; otherwise the remote
        // image is scaled to fit the ImageView, and empty_cover is shown if the load fails.
        if (item.getPoster().equals("empty")){
            Picasso.with(getContext()).load(R.drawable.empty_cover).into(cover);
        }else {
            Picasso.with(getContext()).load(item.getPoster()).error(R.drawable.empty_cover).fit().into(cover);
        }

        return itemLayout;
    }
}
