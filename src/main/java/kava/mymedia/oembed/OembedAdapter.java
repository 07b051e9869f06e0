/*
 * Shows a single row for one oEmbed result, with its title in a text view and its thumbnail,
 * loaded by Picasso, in an icon.
 */
package kava.mymedia.oembed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import kava.mymedia.R;
import kava.mymedia.Utils;

public class OembedAdapter extends BaseAdapter {
    private Context context;
    private OembedResult.Oembed result;
    private String url;
    private Utils utils=new Utils();

    public OembedAdapter(Context context, OembedResult.Oembed result, String url) {
        this.context=context;
        this.result=result;
        this.url=url;
    }

    /**
     * The count is fixed at 1 whatever the result holds, so the list always shows exactly one row.
     */
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the constant 0 for every position.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemLayout;
        // A recycled row is reused when one is offered. Otherwise in_shared_item is inflated
        // without being attached to the parent.
        if (convertView == null) {
            itemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.in_shared_item, parent, false);
        } else {
            itemLayout = (RelativeLayout) convertView;
        }

        TextView title=itemLayout.findViewById(R.id.text1);
        ImageView icon=itemLayout.findViewById(R.id.item_icon);
        utils.setText(title,result.getTitle());

        // Without fit(), the thumbnail is decoded at its own size and then scaled by the ImageView
        // according to its scale type.
        Picasso.with(context)
                .load(result.getThumbnail())
                .into(icon);


        return itemLayout;
    }
}
