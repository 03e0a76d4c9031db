/*
 * Stand-in for the swipe menu list library's SwipeMenuCreator (com.baoyz.swipemenulistview), which
 * is not available to this build. Written from the app's calls only: fills the menu of one view
 * type of a SwipeMenuListView's rows.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
