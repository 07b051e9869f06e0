/*
 * Binds videos to list rows with five text fields: title, genre, type, year and IMDb id. It has no
 * image or rating handling. ArrayAdapter holds the list, and getView only inflates or reuses a row
 * and fills its texts.
 */
package kava.mymedia.omdb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import kava.mymedia.R;
import kava.mymedia.Utils_;

public class VideoFromOmdbAdapter extends ArrayAdapter<VideoResult> {

    public VideoFromOmdbAdapter(Context context, List<VideoResult> videos) {
        super(context, R.layout.notes_row, videos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemLayout;
        // A recycled row is reused as is, and each of its five text views is set again below.
        if (convertView == null) {
            itemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.notes_row, parent, false);
        } else {
            itemLayout = (RelativeLayout) convertView;
        }

        VideoResult video = getItem(position);
        TextView title = itemLayout.findViewById(R.id.text1);
        TextView genre = itemLayout.findViewById(R.id.text2);
        TextView type = itemLayout.findViewById(R.id.text3);
        TextView year = itemLayout.findViewById(R.id.text4);
        // text5 holds the IMDb id here, while SingleVideoFromOmdbAdapter puts the rating in the
        // same view of notes_row.
        TextView imdb = itemLayout.findViewById(R.id.text5);


        Utils_.getInstance_(getContext()).setText(title, video.getTitle());
        Utils_.getInstance_(getContext()).setText(genre, video.getGenre());
        Utils_.getInstance_(getContext()).setText(type, video.getType());
        Utils_.getInstance_(getContext()).setText(year, video.getYear());
        Utils_.getInstance_(getContext()).setText(imdb, video.getImdbid());

        return itemLayout;
    }

}
