package kava.mymedia.fragments;

import android.content.res.TypedArray;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import kava.mymedia.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * List of books marked to do. Swipe actions and long presses open editDialog on the row's cursor.
 */
@EFragment(R.layout.main_fragment)
public class BookTodo
    extends BaseFragment
{

    @ViewById
    SwipeMenuListView listView;

    @AfterViews
    void createView() {
        fillTodoData("1", listView);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.book_todo));
        toolbar.getMenu().clear();
        mainActivity.onCreateOptionsMenu(toolbar.getMenu());
        // The instance is kept across activity re-creation. createView still runs for every new
        // view through onViewChanged.
        setRetainInstance(true);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(new int[]{ R.attr.like, R.attr.todo, R.attr.share, R.attr.delete });
                SwipeMenuItem item1 = new SwipeMenuItem(getContext());
                // Each item is 80 dp wide, so the four items open 320 dp.
                item1.setWidth(utils.dipToPixels(getContext(), 80));
                // getResourceId gives 0 when the theme lacks the attribute.
                item1.setIcon(typedArray.getResourceId(0, 0));
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(getContext());
                item2.setWidth(utils.dipToPixels(getContext(), 80));
                item2.setIcon(typedArray.getResourceId(1, 0));
                menu.addMenuItem(item2);
                SwipeMenuItem item5 = new SwipeMenuItem(getContext());
                item5.setWidth(utils.dipToPixels(getContext(), 80));
                item5.setIcon(typedArray.getResourceId(2, 0));
                menu.addMenuItem(item5);
                SwipeMenuItem item6 = new SwipeMenuItem(getContext());
                item6.setWidth(utils.dipToPixels(getContext(), 80));
                item6.setIcon(typedArray.getResourceId(3, 0));
                menu.addMenuItem(item6);
                typedArray.recycle();
            }

        };
        listView.setMenuCreator(creator);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor tmp = (Cursor) listView.getItemAtPosition(position);
                // A long press uses action index 2, the same value a tap on the third swipe item
                // gives.
                editDialog(tmp, 2);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }

        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Cursor tmp = (Cursor) listView.getItemAtPosition(position);
                editDialog(tmp, index);
                // Returning false lets the swipe menu close after the tap.
                return false;
            }

        });
    }

}
