/*
 * Lists the stored entries of category "6" in a swipe list, with the toolbar titled and its menu
 * rebuilt by the main activity. Every row gets three swipe actions with themed icons. Those
 * actions and a long press all open editDialog, each with its own mode number.
 */
package kava.mymedia.fragments;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import kava.mymedia.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.main_fragment)
public class Other extends BaseFragment {
    @ViewById
    SwipeMenuListView listView;

    @AfterViews
    void createView() {
        // Loads the entries of category "6" into listView.
        fillData("6", listView);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.other));
        toolbar.getMenu().clear();
        // The toolbar is shared, so its menu is cleared and then refilled by the main activity.
        mainActivity.onCreateOptionsMenu(toolbar.getMenu());
        setRetainInstance(true);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Icons come from theme attributes so they follow the current theme. The array is
                // recycled once all three ids have been read.
                TypedArray icon = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.like, R.attr.share, R.attr.delete});
                SwipeMenuItem likeItem = new SwipeMenuItem(getContext());
                // Each action is 80 dp wide, converted to pixels for the current screen.
                likeItem.setWidth(utils.dipToPixels(getContext(), 80));
                likeItem.setIcon(icon.getResourceId(0, 0));
                menu.addMenuItem(likeItem);
                SwipeMenuItem shareItem = new SwipeMenuItem(getContext());
                shareItem.setWidth(utils.dipToPixels(getContext(), 80));
                shareItem.setIcon(icon.getResourceId(1, 0));
                menu.addMenuItem(shareItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setWidth(utils.dipToPixels(getContext(), 80));
                deleteItem.setIcon(icon.getResourceId(2, 0));
                menu.addMenuItem(deleteItem);
                icon.recycle();
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                // A long press opens the dialog in mode 1.
                editDialog(cursor, 1);
                return true;
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                // Swipe actions 0, 1 and 2 (like, share, delete) open the dialog in modes 0, 2 and
                // 3.
                switch (index) {
                    case 0:
                        editDialog(cursor, 0);
                        break;
                    case 1:
                        editDialog(cursor, 2);
                        break;
                    case 2:
                        editDialog(cursor, 3);
                        break;
                }
                return false;
            }
        });
    }
}
