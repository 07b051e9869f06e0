/*
 * Binds full OMDb video records to list rows. Title, genre and year appear as text, the IMDb
 * rating sits next to its icon, and Picasso loads the poster with a fallback image. ArrayAdapter
 * keeps the list and supplies getItem, so getView only inflates or reuses the row and fills it.
 */
package kava.mymedia.omdb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import java.util.List;

import kava.mymedia.R;
import kava.mymedia.Utils_;

public class SingleVideoFromOmdbAdapter extends ArrayAdapter<SingleVideoResult> {

    public SingleVideoFromOmdbAdapter(Context context, List<SingleVideoResult> videos) {
        // notes_row is passed to ArrayAdapter here and inflated again in getView below.
        super(context, R.layout.notes_row, videos);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RelativeLayout itemLayout;
        if (convertView == null) {
            itemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.notes_row, parent, false);
        } else {
            itemLayout = (RelativeLayout) convertView;
        }

        SingleVideoResult video = getItem(position);
        TextView title = itemLayout.findViewById(R.id.text1);
        TextView genre = itemLayout.findViewById(R.id.text2);
        TextView year = itemLayout.findViewById(R.id.text3);
        TextView rating = itemLayout.findViewById(R.id.text5);
        ImageView cover = itemLayout.findViewById(R.id.item_icon);
        ImageView ratingIcon = itemLayout.findViewById(R.id.image_group_rating);

        // The rating views are made visible on every bind, so a recycled row always shows them
        // whatever state it came in with.
        ratingIcon.setVisibility(View.VISIBLE);
        rating.setVisibility(View.VISIBLE);

        Utils_.getInstance_(getContext()).setText(title, video.getTitle());
        Utils_.getInstance_(getContext()).setText(genre, video.getGenre());
        Utils_.getInstance_(getContext()).setText(year, video.getYear());
        // getRating turns a missing rating into "", so both an empty rating and the literal "N/A"
        // show as "n/a". A value such as "7.8" shows unchanged.
        if (TextUtils.isEmpty(video.getRating()) || video.getRating().equals("N/A")) {
            rating.setText("n/a");
        } else {
            rating.setText(video.getRating());
        }

        // The empty_cover drawable is shown when the poster fails to load or there is none.
        Picasso.with(getContext())
                .load(video.getCover())
                .fit()
                .placeholder(R.drawable.empty_cover)
                .error(R.drawable.empty_cover)
                .into(cover);

        return itemLayout;
    }

}
