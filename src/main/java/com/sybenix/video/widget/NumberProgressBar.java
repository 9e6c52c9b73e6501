/*
 * A horizontal progress bar that writes its whole-number percentage, centred, over the bar.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar with its percentage written over it. */
public class NumberProgressBar extends ProgressBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed as the default style attribute, so the bar is always
        // horizontal.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    private String getPercentText() {
        // Long arithmetic keeps progress * 100 from overflowing, and a max of 0 or less shows 0%.
        // Example: 37 of 200 gives 3700 / 200 = 18%.
        return (getMax() <= 0 ? 0 : (int) (getProgress() * 100L / getMax())) + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifting the baseline by half of descent plus ascent centres the text vertically, since
        // ascent is negative.
        canvas.drawText(getPercentText(), getWidth() / 2f,
                getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
