/*
 * Sets up a list screen by filling the swipe-enabled list through fillData, titling and refilling
 * the shared activity toolbar, and giving every row a four-button swipe menu. A long press and a
 * tap on a swipe button both pass the tapped row's Cursor to editDialog along with an action
 * index. createView is marked @AfterViews, so it runs only once listView is bound.
 */
package kava.mymedia.fragments;

import android.content.Context;
import android.content.res.Resources;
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
public class Multfilms extends BaseFragment
{
    /**
     * Bound from R.id.listView in the main_fragment layout; it is null outside the view's
     * lifetime.
     */
    @ViewById SwipeMenuListView listView;

    @AfterViews
    void createView()
    {
        fillData("3", listView);

        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.multfilms));
        // Clearing before the activity fills the menu keeps items from an earlier screen or an
        // earlier call from piling up.
        toolbar.getMenu().clear();
        mainActivity.onCreateOptionsMenu(toolbar.getMenu());

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {

                Context context = getContext();
                Resources.Theme theme = context.getTheme();
                // The icons are read from the current theme, so they follow the active theme; the
                // attribute order fixes the indexes 0 to 3 used below.
                TypedArray arr = theme
                    .obtainStyledAttributes(new int[]{R.attr.like, R.attr.todo, R.attr.share, R.attr.delete});

                // create "like" item
                SwipeMenuItem likeItem = new SwipeMenuItem(getContext());
                // 80 is in density-independent pixels; dipToPixels converts it to pixels for this
                // screen.
                likeItem.setWidth(utils.dipToPixels(getContext(), 80));
                // getResourceId falls back to 0 when the theme does not define the attribute.
                likeItem.setIcon(arr.getResourceId(0, 0));
                menu.addMenuItem(likeItem);

                // create "todo" item
                SwipeMenuItem todoItem = new SwipeMenuItem(getContext());
                // set item width
                todoItem.setWidth(utils.dipToPixels(getContext(), 80));
                // set a icon
                todoItem.setIcon(arr.getResourceId(1, 0));

                menu.addMenuItem(todoItem);

                // create another item
                SwipeMenuItem shareItem = new SwipeMenuItem(getContext());
                shareItem.setWidth(utils.dipToPixels(getContext(), 80));
                shareItem.setIcon(arr.getResourceId(2, 0));
                // add to menu
                menu.addMenuItem(shareItem);

                // create another item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setWidth(utils.dipToPixels(getContext(), 80));
                deleteItem.setIcon(arr.getResourceId(3, 0));

                menu.addMenuItem(deleteItem);
                // Recycling releases the TypedArray once all four ids are read; it must not be
                // used after this.
                arr.recycle();
            }
        };

        // set creator
        listView.setMenuCreator(creator);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {

                // The cast requires the list's adapter to return Cursor items positioned at the
                // tapped row.
                Cursor data = (Cursor) listView.getItemAtPosition(i);
                // A long press uses index 1, the same index the second swipe button sends.
                editDialog(data, 1);

                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
        });


        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                Cursor data = (Cursor) listView.getItemAtPosition(position);
                editDialog(data, index);

                // Returning false lets the swipe list close the menu after the tap.
                return false;
            }
        });
    }

}
