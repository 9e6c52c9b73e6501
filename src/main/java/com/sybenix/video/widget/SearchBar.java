package com.sybenix.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sybenix.video.pad.R;

/**
 * The home screen's search bar: a field-like bar saying what it searches; a tap opens the search.
 */
public class SearchBar extends TextView {

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.white));
        setTextColor(getResources().getColor(R.color.text_grey));
        setText(R.string.home_search_hint);
    }
}
