package com.sybenix.video.widget;

import android.widget.TextView;

/**
 * Dots after a text view's words that come one by one and start again, to show that something is
 * under way: with(view).appendJumpingDots().build().
 */
public class JumpingBeans implements Runnable {

    private static final String[] DOTS = {"", ".", "..", "..."};
    private static final long STEP_MILLIS = 300;

    private final TextView mTextView;
    private final CharSequence mText;
    private int mStep;

    private JumpingBeans(TextView textView, CharSequence text) {
        mTextView = textView;
        mText = text;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static class Builder {
        private final TextView mTextView;
        private boolean mDots;

        Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder appendJumpingDots() {
            mDots = true;
            return this;
        }

        public JumpingBeans build() {
            JumpingBeans beans = new JumpingBeans(mTextView, mTextView.getText());
            if (mDots) {
                mTextView.post(beans);
            }
            return beans;
        }
    }

    /** Shows the next number of dots; it stops once the view shows other words. */
    @Override
    public void run() {
        String shown = mTextView.getText().toString();
        if (!shown.equals(mText + DOTS[mStep])) {
            return;
        }
        mStep = (mStep + 1) % DOTS.length;
        mTextView.setText(mText + DOTS[mStep]);
        mTextView.postDelayed(this, STEP_MILLIS);
    }
}
