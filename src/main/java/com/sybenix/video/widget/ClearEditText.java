/*
 * A text field with suggestions that shows a clear icon at its right end whenever it holds text.
 * Releasing a tap over that icon empties the field, and the empty text then hides the icon through
 * the text watcher.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.sybenix.video.pad.R;

/**
 * A text field with a drop-down of suggestions and, while it holds text, a clear mark at its end
 * that empties it.
 */
public class ClearEditText extends AutoCompleteTextView {

    private final Drawable mClear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = getResources().getDrawable(R.drawable.edit_clear);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here from its
        // intrinsic size.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, so the icon tracks whether the field is empty.
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        showClear(false);
    }

    private void showClear(boolean show) {
        setCompoundDrawables(null, null, show ? mClear : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is non-null only while the icon shows. Example:
        // with width 400, right padding 10 and icon width 40, a release past x 350 clears the
        // field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
            setText("");
            // Consuming the release keeps the view from also handling it as an ordinary tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
