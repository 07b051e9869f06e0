/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry here
 * serves: one button of a row's swipe menu, with its width in pixels and its icon.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    int getWidth() {
        return width;
    }

    int getIcon() {
        return icon;
    }
}
