/*
 * Feeds a list view with one row per book from a list handed in by the caller. Each row is
 * inflated once and then reused when the list passes back a recycled view. getView refills the
 * title, author and price texts and asks Picasso to load the cover into the row's icon. The
 * constructor keeps the caller's list reference, so after changing that list the caller must call
 * notifyDataSetChanged.
 */
package kava.mymedia.litres;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import kava.mymedia.R;
import kava.mymedia.Utils_;

public class SearchBooksInfoAdapter extends BaseAdapter {
    private Context context;
    private List<BookResultLitres.Book> books;

    public SearchBooksInfoAdapter(Context context, List<BookResultLitres.Book> books) {
        this.books = books;
        this.context = context;
    }


    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public BookResultLitres.Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids stay stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout itemLayout;
        // A null convertView means no recycled row is available, so a new one is inflated without
        // being attached to the parent. Otherwise the old row is reused, and every field it shows
        // is overwritten below.
        if (convertView == null) {
            itemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.litres_notes_row, parent, false);
        } else {
            itemLayout = (RelativeLayout) convertView;
        }

        BookResultLitres.Book book = getItem(position);

        TextView title = itemLayout.findViewById(R.id.text1);
        TextView author = itemLayout.findViewById(R.id.text2);
        TextView price = itemLayout.findViewById(R.id.text3);
        ImageView icon = itemLayout.findViewById(R.id.item_icon);

        Utils_.getInstance_(parent.getContext()).setText(title, book.getBookTitle());
        Utils_.getInstance_(parent.getContext()).setText(author, book.getAuthorName());

        // Only the exact, case-sensitive string "Free" is shown bare. Any other value gets the
        // ruble sign prepended, so "199" becomes "₽199". A null end price throws a
        // NullPointerException here.
        if (book.getEndPrice().equals("Free")) {
            Utils_.getInstance_(parent.getContext()).setText(price, book.getEndPrice());

        } else {
            String rubleSign = "\u20BD";
            Utils_.getInstance_(parent.getContext()).setText(price, rubleSign +  book.getEndPrice());
        }

        // fit() resizes the cover to the icon's measured size, so loading waits until the view has
        // been laid out.
        Picasso.with(context)
                .load(book.getCover())
                .fit()
                .into(icon);

        return itemLayout;
    }

}
