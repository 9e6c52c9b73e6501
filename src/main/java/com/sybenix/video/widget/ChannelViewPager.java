/*
 * Pages exactly like ViewPager but writes an error-level log line on each touch event, then passes
 * the event on unchanged, so swiping and the returned result stay the same.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velravik.common.utils.LogUtil;

/**
 * A ViewPager that logs its touch events.
 */
public class ChannelViewPager extends ViewPager {

	private static final String TAG = ChannelViewPager.class.getSimpleName();

	public ChannelViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.e(TAG, "ChannelViewPager onTouch");
		return super.onTouchEvent(event);
	}
}
