package com.sybenix.video.droidfu.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base screen: the intent it was last started with, a progress cover over its content and a
 * progress dialog.
 */
public class BetterDefaultActivity extends FragmentActivity {

    protected ViewGroup mCover;
    /** A progress dialog for the subclasses to show while a command runs. */
    protected Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = new ProgressDialog(this);
    }

    public Intent getCurrentIntent() {
        return getIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /** Covers the content with a progress indicator that takes the touches, and returns the cover. */
    public ViewGroup showProgress(Context context) {
        hideProgress(mCover);
        FrameLayout cover = new FrameLayout(context);
        cover.setClickable(true);
        ProgressBar progress = new ProgressBar(context);
        cover.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        addContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mCover = cover;
        return cover;
    }

    public void hideProgress(ViewGroup cover) {
        if (cover != null && cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        if (cover == mCover) {
            mCover = null;
        }
    }

    public ViewGroup getCover() {
        return mCover;
    }
}
