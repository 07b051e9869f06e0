/*
 * Lists video entries with swipe actions and long-press editing, filling the list through
 * fillTodoData with "0" once views are bound. It rebuilds the activity toolbar menu, then attaches
 * a swipe menu of four buttons. Each button's position is passed straight to editDialog as the
 * action index, so the order of the buttons decides what each one does.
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
public class VideoTodo extends BaseFragment {

    @ViewById
    SwipeMenuListView listView;

    @AfterViews
    void createView() {
        fillTodoData("0", listView);

        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.video_todo));
        toolbar.getMenu().clear();
        mainActivity.onCreateOptionsMenu(toolbar.getMenu());

        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // Icons come from theme attributes so they follow the active theme. The order here
                // gives the indexes 0 to 3 that onMenuItemClick receives.
                TypedArray array = getContext().getTheme().obtainStyledAttributes(new int[]{
                        R.attr.like,
                        R.attr.todo,
                        R.attr.share,
                        R.attr.delete
                });

                // Each button is 80 dp wide, converted to pixels for the current screen.
                SwipeMenuItem watchedListItem = new SwipeMenuItem(getContext());
                watchedListItem.setWidth(utils.dipToPixels(getContext(), 80));
                watchedListItem.setIcon((array.getResourceId(0, 0)));
                menu.addMenuItem(watchedListItem);

                SwipeMenuItem todoListItem = new SwipeMenuItem(getContext());
                todoListItem.setWidth(utils.dipToPixels(getContext(), 80));
                todoListItem.setIcon((array.getResourceId(1, 0)));
                menu.addMenuItem(todoListItem);

                SwipeMenuItem shareItem = new SwipeMenuItem(getContext());
                shareItem.setWidth(utils.dipToPixels(getContext(), 80));
                shareItem.setIcon((array.getResourceId(2, 0)));
                menu.addMenuItem(shareItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setWidth(utils.dipToPixels(getContext(), 80));
                deleteItem.setIcon((array.getResourceId(3, 0)));
                menu.addMenuItem(deleteItem);
                // The TypedArray is recycled only after the last icon has been read from it.
                array.recycle();
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List items are cursors positioned at their row. A long press runs editDialog
                // with index 2, the same as the third swipe button, and returning true consumes
                // the press.
                Cursor c = (Cursor) listView.getItemAtPosition(position);
                editDialog(c, 2);
                return true;
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Cursor c = (Cursor) listView.getItemAtPosition(position);

                // index is the tapped button's position in the swipe menu, in the order the
                // buttons were added above.
                editDialog(c, index);

                // Returning false lets the swipe menu close after the action.
                return false;
            }
        });

    }

}
