/*
 * Backs an Android list view of books. The list given to the constructor is kept as is, and its
 * size and elements answer the count and item lookups. Each row shows one book's title, author and
 * cover. Because rows are recycled, every call rewrites all three fields of the row.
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

public class BooksInfoAdapter extends BaseAdapter {

    private List<BookResultLitres.Book> books;
    private Context context;

    public BooksInfoAdapter(Context context, List<BookResultLitres.Book> books) {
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
        // The position doubles as the item id, so an item's id changes if the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout view;
        if (convertView == null) {
            // The row layout's root must be a RelativeLayout, because both a freshly inflated row
            // and a recycled one are cast to it.
            view = (RelativeLayout) inflater.inflate(R.layout.litres_notes_row, group, false);
        } else {
            view = (RelativeLayout) convertView;
        }
        BookResultLitres.Book book = getItem(position);
        TextView titleview = view.findViewById(R.id.text1);
        TextView authorview = view.findViewById(R.id.text2);
        ImageView coverview = view.findViewById(R.id.item_icon);
        Utils_.getInstance_(group.getContext()).setText(titleview, book.getBookTitle());
        Utils_.getInstance_(group.getContext()).setText(authorview, book.getAuthorName());
        // Picasso loads the cover asynchronously and shows the empty-cover drawable if loading
        // fails. fit() scales the image to the view's measured size.
        Picasso.with(context)
                .load(book.getCover())
                .error(R.drawable.empty_cover)
                .fit()
                .into(coverview);
        return view;
    }
}
