/*
 * Fills list rows from a notes cursor. newView inflates the search_notes_row layout, and bindView
 * writes the row id, the title and either the author or the genre into three text views, then
 * loads the cover from a local file with Picasso. The cursor must include _id, category, title,
 * author, genre and coverurl, as NotesDbAdapter.fetchRecordsByQuery provides.
 */
package kava.mymedia.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.squareup.picasso.Picasso;

import java.io.File;

import kava.mymedia.R;
import kava.mymedia.Utils_;

public class SearchInfoBinder extends CursorAdapter {

    private Context context;
    private LayoutInflater inflater;

    public SearchInfoBinder(Context context, Cursor c) {
        super(context, c);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView info0 = view.findViewById(R.id.text0);
        TextView info1 = view.findViewById(R.id.text1);
        TextView info2 = view.findViewById(R.id.text2);
        // getColumnIndex returns -1 for a column missing from the projection, and getString then
        // fails.
        String category = cursor.getString(cursor.getColumnIndex(NotesDbAdapter.KEY_CATEGORY));
        ImageView iconView = view.findViewById(R.id.item_icon);
        // Rows with category "1" show the author in the third text view, and all others show the
        // genre.
        if (category.equals("1")) {
            Utils_.getInstance_(this.context).setText(info2, cursor.getString(cursor.getColumnIndex(NotesDbAdapter.KEY_AUTHOR)));
        } else {
            Utils_.getInstance_(this.context).setText(info2, cursor.getString(cursor.getColumnIndex(NotesDbAdapter.KEY_GENRE)));
        }
        Utils_.getInstance_(this.context).setText(info0, cursor.getString(cursor.getColumnIndex(NotesDbAdapter.KEY_ROWID)));
        Utils_.getInstance_(this.context).setText(info1, cursor.getString(cursor.getColumnIndex(NotesDbAdapter.KEY_TITLE)));

        File coverFile = new File(cursor.getString(cursor.getColumnIndex(NotesDbAdapter.KEY_COVER_URL)));
        // List views are recycled, so any pending Picasso load for this ImageView is cancelled
        // before the placeholder is set. Otherwise an earlier row's image could arrive later and
        // replace it.
        if (!coverFile.exists()) {
            Picasso.with(view.getContext()).cancelRequest(iconView);
            iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.empty_cover));
        } else {
            Picasso.with(view.getContext())
                    .load(coverFile)
                    .error(R.drawable.empty_cover)
                    .into(iconView);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.search_notes_row, parent, false);

    }
}
