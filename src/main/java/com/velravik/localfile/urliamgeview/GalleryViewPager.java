/*
 * A ViewPager for the picture viewer; its one constructor takes an attribute set so it can be
 * inflated from layout XML.
 */
package com.velravik.localfile.urliamgeview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the picture viewer.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
