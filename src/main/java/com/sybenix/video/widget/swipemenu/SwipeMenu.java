package com.sybenix.video.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

/** The items that a swipe shows beside a row of a {@link SwipeMenuListView}. */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
