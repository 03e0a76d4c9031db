/*
 * Stand-in for the swipe menu list library's SwipeMenu (com.baoyz.swipemenulistview), which is not
 * available to this build. Written from the app's calls only: the items a row shows when swiped,
 * made by the SwipeMenuCreator for the row's adapter view type.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private int viewType;

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return Collections.unmodifiableList(menuItems);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
