/*
 * A RelativeLayout that builds its child views in code from the TitleBar styleable attributes. It
 * has a left image, a centered 18sp title, a right group holding a second image, an image and a
 * text, and a one-pixel gray line along the bottom. Images with no resource and an empty right
 * text start hidden. Every child except the title and the line sends its clicks to onClick, which
 * maps the view back to a TitleBarView value for the single listener.
 */
package com.velravik.localfile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.localfile.R;

/**
 * A screen's title bar: a left image, the title in the middle, a text and two images on the right,
 * and a divide line at the bottom. Views given no text or image in the layout stay hidden.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    public enum TitleBarView {
        LEFT_IMAGE_VIEW, RIGHT_TEXT_VIEW, RIGHT_IMAGE_VIEW, RIGHT_SECOND_IMAGE_VIEW
    }

    public interface OnTitleViewClickListener {
        void onTitleBarClick(TitleBarView view);
    }

    private final ImageView mLeftImage;
    private final TextView mTitle;
    private final TextView mRightText;
    private final ImageView mRightImage;
    private final ImageView mSecondRightImage;
    private final View mDivide;
    private OnTitleViewClickListener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every attribute is read before a.recycle, since a TypedArray must not be used after it
        // is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mLeftImage = image(a.getResourceId(R.styleable.TitleBar_leftImage, 0));
        addView(mLeftImage, rule(ALIGN_PARENT_LEFT));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setText(a.getString(R.styleable.TitleBar_titleText));
        addView(mTitle, rule(CENTER_IN_PARENT));

        // The right group's children read left to right as second image, image, text, so the text
        // sits at the right edge.
        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        mSecondRightImage = image(a.getResourceId(R.styleable.TitleBar_secondRightImage, 0));
        mRightImage = image(a.getResourceId(R.styleable.TitleBar_rightImage, 0));
        mRightText = new TextView(context);
        mRightText.setText(a.getString(R.styleable.TitleBar_rightText));
        mRightText.setVisibility(mRightText.getText().length() == 0 ? GONE : VISIBLE);
        mRightText.setOnClickListener(this);
        right.addView(mSecondRightImage);
        right.addView(mRightImage);
        right.addView(mRightText);
        addView(right, rule(ALIGN_PARENT_RIGHT));
        a.recycle();

        mDivide = new View(context);
        mDivide.setBackgroundColor(Color.LTGRAY);
        // The height is 1 raw pixel, not dp, so the line stays one pixel thick at every screen
        // density.
        LayoutParams divide = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divide.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDivide, divide);
    }

    /**
     * Gives each image 10dp of padding converted to pixels. A resource id of 0, which
     * getResourceId returns when the attribute is absent, hides the image instead of loading it.
     */
    private ImageView image(int resId) {
        ImageView image = new ImageView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        image.setPadding(padding, padding, padding, padding);
        if (resId != 0) {
            image.setImageResource(resId);
        } else {
            image.setVisibility(GONE);
        }
        image.setOnClickListener(this);
        return image;
    }

    /**
     * Each child gets wrap-content size, the given placement rule and vertical centering.
     */
    private LayoutParams rule(int verb) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(verb);
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    /**
     * Clicks are matched by identity against the four clickable views; with no listener set they
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v == mLeftImage) {
            mListener.onTitleBarClick(TitleBarView.LEFT_IMAGE_VIEW);
        } else if (v == mRightText) {
            mListener.onTitleBarClick(TitleBarView.RIGHT_TEXT_VIEW);
        } else if (v == mRightImage) {
            mListener.onTitleBarClick(TitleBarView.RIGHT_IMAGE_VIEW);
        } else if (v == mSecondRightImage) {
            mListener.onTitleBarClick(TitleBarView.RIGHT_SECOND_IMAGE_VIEW);
        }
    }

    public void setOnTitleViewClickListener(OnTitleViewClickListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public TextView getTitleTextView() {
        return mTitle;
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    public ImageView getRightImageView() {
        return mRightImage;
    }

    /**
     * Also makes the image visible, since it starts hidden when the layout gives no resource.
     */
    public void setSecondRightImageResource(int resId) {
        mSecondRightImage.setImageResource(resId);
        mSecondRightImage.setVisibility(VISIBLE);
    }

    public ImageView getSecondRightImageView() {
        return mSecondRightImage;
    }

    /** The bar's look; the normal one, 0, is the only one had here. */
    public void setTitleBarMode(int mode) {
    }

    public void showDivide(boolean show) {
        mDivide.setVisibility(show ? VISIBLE : GONE);
    }
}
