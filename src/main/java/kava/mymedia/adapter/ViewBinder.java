/*
 * Binds rows of a cursor of media items to list rows, choosing both the row layout and the shown
 * fields by the row's "category" column. newView inflates one of two layouts, and getItemViewType
 * applies the same category test so that a recycled row always has the layout bindView expects.
 * bindView loads the cover from the local path in "coverurl", fills the secondary text lines per
 * category, and shows ratings or "n/a". It finally shows the id, the title and a status marker for
 * every row.
 */
package kava.mymedia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import kava.mymedia.R;
import kava.mymedia.Utils_;

public class ViewBinder extends CursorAdapter {
    private LayoutInflater inflater;
    private Context context;
    private Cursor c;
    /**
     * Reassigned on each bindView call to the cover path of the row being bound; no other method
     * reads it.
     */
    private File file;

    public ViewBinder(Context context, Cursor c) {
        super(context, c);
        this.context = context;
        this.c = c;
        // Built once here so newView can inflate rows without looking the inflater up again for
        // each row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView textView = view.findViewById(R.id.text0);
        TextView textView1 = view.findViewById(R.id.text1);
        TextView textView2 = view.findViewById(R.id.text2);
        TextView textView3 = view.findViewById(R.id.text3);

        TextView userRateText = view.findViewById(R.id.text4);
        TextView exRatingText = view.findViewById(R.id.text5);

        // The category string drives three choices: the cover fallback, which secondary fields are
        // filled, and (in newView) which layout the row uses.
        String type = cursor.getString(cursor.getColumnIndex("category"));

        ImageView coverView = view.findViewById(R.id.item_icon);

        ImageView exRatingIcon = view.findViewById(R.id.image_group_rating);
        ImageView userRateIcon = view.findViewById(R.id.image_person_rating);

        ImageView image_status = view.findViewById(R.id.image_status);

        // The "coverurl" column is used as a local file path, not fetched over the network.
        file = new File(cursor.getString(cursor.getColumnIndex("coverurl")));

        // When the file is absent, category "6" gets the youtube drawable through Picasso and the
        // rest get empty_cover set directly. When it exists, Picasso loads it scaled to fit and
        // falls back to empty_cover if loading fails.
        if (!file.exists()) {
            if (type.equals("6")) {
                Picasso.with(view.getContext()).load(R.drawable.youtube).fit().into(coverView);
            } else {
                coverView.setImageDrawable(view.getResources().getDrawable(R.drawable.empty_cover));
            }
        } else {
            Picasso.with(view.getContext()).load(file).fit().error(R.drawable.empty_cover).into(coverView);
        }
        String userrate = cursor.getString(cursor.getColumnIndex("userrate"));
        String exrating = cursor.getString(cursor.getColumnIndex("exrating"));


        // Category "1" and the default case show two ratings, while category "6" shows only the
        // user rating.
        switch (type) {
            case "1":

                Utils_.getInstance_(this.context).setText(textView2, cursor.getString(cursor.getColumnIndex("author")));

                // Category "1" rows show the author in the third line and drop the fourth line
                // from the layout.
                textView3.setVisibility(View.GONE);

                // A rating counts as missing when it is empty, null, "N/A", "0" or "0.0". For
                // example, "0.0" shows "n/a" and "7.5" shows "7.5". Both branches make the text
                // and icon visible.
                if (!TextUtils.isEmpty(userrate) && !userrate.equals("N/A") && !userrate.equals("0") && !userrate.equals("0.0")) {

                    userRateText.setVisibility(View.VISIBLE);
                    userRateIcon.setVisibility(View.VISIBLE);
                    userRateText.setText(userrate);
                } else {
                    userRateText.setVisibility(View.VISIBLE);
                    userRateIcon.setVisibility(View.VISIBLE);

                    userRateText.setText("n/a");
                }

                if (!TextUtils.isEmpty(exrating) && !exrating.equals("N/A") && !exrating.equals("0") && !exrating.equals("0.0")) {
                    exRatingText.setVisibility(View.VISIBLE);
                    exRatingIcon.setVisibility(View.VISIBLE);
                    exRatingText.setText(exrating);
                } else {
                    exRatingText.setVisibility(View.VISIBLE);
                    exRatingIcon.setVisibility(View.VISIBLE);
                    exRatingText.setText("n/a");
                }
                break;
            case "6":
                Utils_.getInstance_(this.context).setText(textView2, cursor.getString(cursor.getColumnIndex("author")));

                userRateText.setVisibility(View.VISIBLE);
                userRateIcon.setVisibility(View.VISIBLE);

                // Only "0" and the empty string count as missing here, so "N/A" or "0.0" are shown
                // exactly as stored.
                if (userrate.equals("0") || userrate.equals("")) {
                    userRateText.setText("n/a");

                } else {
                    userRateText.setText(userrate);
                }
                break;
            default:
                // Rows of any other category show genre and year in place of author.
                Utils_.getInstance_(this.context).setText(textView2, cursor.getString(cursor.getColumnIndex("genre")));

                Utils_.getInstance_(this.context).setText(textView3, cursor.getString(cursor.getColumnIndex("year")));

                if (!TextUtils.isEmpty(userrate) && !userrate.equals("N/A") && !userrate.equals("0") && !userrate.equals("0.0")) {
                    userRateText.setVisibility(View.VISIBLE);
                    userRateIcon.setVisibility(View.VISIBLE);
                    userRateText.setText(userrate);
                } else {
                    userRateText.setVisibility(View.VISIBLE);
                    userRateIcon.setVisibility(View.VISIBLE);
                    userRateText.setText("n/a");
                }
                if (!TextUtils.isEmpty(exrating) && !exrating.equals("N/A") && !exrating.equals("0") && !exrating.equals("0.0")) {
                    exRatingText.setVisibility(View.VISIBLE);
                    exRatingIcon.setVisibility(View.VISIBLE);
                    exRatingText.setText(exrating);
                } else {
                    exRatingText.setVisibility(View.VISIBLE);
                    exRatingIcon.setVisibility(View.VISIBLE);
                    exRatingText.setText("n/a");
                }
                break;
        }
        // These two lines are filled for every category, after the category-specific fields.
        Utils_.getInstance_(this.context).setText(textView, cursor.getString(cursor.getColumnIndex("_id")));
        Utils_.getInstance_(this.context).setText(textView1, cursor.getString(cursor.getColumnIndex("title")));

        // Status "1" shows the marker and "0" hides it. Any other value leaves the visibility as
        // it was before this bind.
        if (cursor.getString(cursor.getColumnIndex("status")).equals("1")) {
            image_status.setVisibility(View.VISIBLE);
        } else if (cursor.getString(cursor.getColumnIndex("status")).equals("0")) {

            image_status.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Same category test as getItemViewType, so view type 1 always means notes_row_other and
        // type 0 means notes_row.
        if (cursor.getString(cursor.getColumnIndex("category")).equals("6")) {
            return inflater.inflate(R.layout.notes_row_other, parent, false);
        } else {
            return inflater.inflate(R.layout.notes_row, parent, false);
        }

    }

    /**
     * One view type for each layout that newView picks, so a recycled row is only handed back to a
     * row of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns the adapter's cursor moved to this position, which lets the category be
        // read without a separate query.
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getString(cursor.getColumnIndex("category")).equals("6") ? 1 : 0;
    }


}
