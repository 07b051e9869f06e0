/*
 * Shows a swipe-menu list filled by fillTodoData with key "1". createView runs once the list is
 * bound. It fills the list, titles the toolbar, rebuilds the toolbar menu through the main
 * activity and keeps the instance across recreation. It also gives each row four 80 dp swipe
 * actions whose icons come from theme attributes. A long press opens editDialog with action 2, and
 * a tap on a swipe action passes that action's index.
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
public class BookTodo
    extends BaseFragment
{

    /**
     * Bound in the subclass's onViewChanged before createView runs, and set to null in
     * onDestroyView.
     */
    @ViewById
    SwipeMenuListView listView;

    @AfterViews
    void createView() {
        fillTodoData("1", listView);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.book_todo));
        toolbar.getMenu().clear();
        mainActivity.onCreateOptionsMenu(toolbar.getMenu());
        // The instance is kept across configuration changes, yet createView still runs again each
        // time the view is rebuilt.
        setRetainInstance(true);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Icons are resolved from the current theme, so they follow theme switches. The
                // attribute order fixes the indexes 0 to 3 read below.
                TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{ R.attr.like, R.attr.todo, R.attr.share, R.attr.delete });
                SwipeMenuItem likeItem = new SwipeMenuItem(getContext());
                likeItem.setWidth(utils.dipToPixels(getContext(), 80));
                // Falls back to resource id 0 when the theme does not define the attribute.
                likeItem.setIcon(typedArray.getResourceId(0, 0));
                menu.addMenuItem(likeItem);
                SwipeMenuItem todoItem = new SwipeMenuItem(getContext());
                todoItem.setWidth(utils.dipToPixels(getContext(), 80));
                todoItem.setIcon(typedArray.getResourceId(1, 0));
                menu.addMenuItem(todoItem);
                SwipeMenuItem shareItem = new SwipeMenuItem(getContext());
                shareItem.setWidth(utils.dipToPixels(getContext(), 80));
                shareItem.setIcon(typedArray.getResourceId(2, 0));
                menu.addMenuItem(shareItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setWidth(utils.dipToPixels(getContext(), 80));
                deleteItem.setIcon(typedArray.getResourceId(3, 0));
                menu.addMenuItem(deleteItem);
                // Recycled after the last read, before the menu is returned.
                typedArray.recycle();
            }

        };
        listView.setMenuCreator(creator);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's items are Cursor rows, so each item is cast straight to Cursor.
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                // Action 2 is the same index as the third swipe item, share, in the creator's
                // order.
                editDialog(cursor, 2);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }

        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                editDialog(cursor, index);
                // Returning false lets the list close the open swipe menu after the action.
                return false;
            }

        });
    }

}
