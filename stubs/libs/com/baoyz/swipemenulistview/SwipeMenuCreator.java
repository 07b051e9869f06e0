/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry here
 * serves: builds the swipe menu of a row when the row is swiped.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
