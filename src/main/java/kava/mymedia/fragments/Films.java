/*
 * Shows the list of film entries in a swipeable list, built once the fragment's views are bound.
 * It fills the list, sets the shared activity toolbar's title and menu, and keeps the instance
 * across activity re-creation. Rows get a four-action swipe menu themed through attributes. A long
 * press or a swipe action passes the row's cursor and an action index to editDialog.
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

@EFragment(value = R.layout.main_fragment)
public class Films
    extends BaseFragment
{


  /**
   * Bound to R.id.listView once the view is created and cleared when it is destroyed.
   */
  @ViewById
  SwipeMenuListView listView;

    /**
     * Runs only after listView has been assigned.
     */
    @AfterViews
  void createView() {
    // The type string "2" selects the rows shown in this list; Books uses "1" with the same
    // method.
    fillData("2", listView);
      toolbar = getActivity().findViewById(R.id.toolbar);
      toolbar.setTitle(getString(R.string.films));
      // The menu is cleared before the activity repopulates it, so earlier screens' items are not
      // duplicated.
      toolbar.getMenu().clear();
      mainActivity.onCreateOptionsMenu(toolbar.getMenu());
    setRetainInstance(true);

    SwipeMenuCreator creator = new SwipeMenuCreator() {
      @Override
      public void create(SwipeMenu menu) {
        // Attribute order fixes the icon indices 0 to 3 used below; an attribute that the theme
        // does not define gives resource id 0.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.like, R.attr.todo, R.attr.share, R.attr.delete});

        // create "like" item
        SwipeMenuItem likeItem = new SwipeMenuItem(getContext());
        // set item width
        likeItem.setWidth(utils.dipToPixels(getContext(), 80));
        // set a icon
        likeItem.setIcon(a.getResourceId(0, 0));
        // add to menu
        menu.addMenuItem(likeItem);

        // create "todo" item
        SwipeMenuItem todoItem = new SwipeMenuItem(getContext());

        // Same 80 dp width as the other actions, converted to pixels through utils.
        todoItem.setWidth(utils.dipToPixels(getContext(), 80));
        todoItem.setIcon(a.getResourceId(1, 0));
        menu.addMenuItem(todoItem);

        // create "share" item
        SwipeMenuItem shareItem = new SwipeMenuItem(getContext());
        // set item width
        shareItem.setWidth(utils.dipToPixels(getContext(), 80));
        // set a icon
        shareItem.setIcon(a.getResourceId(2, 0));
        // add to menu
        menu.addMenuItem(shareItem);

        // create "delete" item
        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
        // set item width
        deleteItem.setWidth(utils.dipToPixels(getContext(), 80));
        // set a icon
        deleteItem.setIcon(a.getResourceId(3, 0));
        // add to menu
        menu.addMenuItem(deleteItem);
        // Released after the fourth icon lookup; the array cannot be read after recycling.
        a.recycle();
      }
    };
    listView.setMenuCreator(creator);

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
        Cursor cur = (Cursor) listView.getItemAtPosition(position);
        editDialog(cur, 1);
        return true;
      }
    });

    // Click event for a swipe menu item
    listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

        Cursor cur = (Cursor) listView.getItemAtPosition(position);
        editDialog(cur, index);
        // false tells the list to close the swipe menu once the action has run.
        return false;
      }
    });
  }
}
