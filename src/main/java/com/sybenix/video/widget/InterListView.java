package com.sybenix.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list to pick a channel or a device from, with a footer under it.
 */
public class InterListView extends ListView {

    private final View mFooterView;

    public InterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new View(context);
        addFooterView(mFooterView);
    }

    public View getFooterView() {
        return mFooterView;
    }
}
