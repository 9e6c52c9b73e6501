package com.sybenix.video.droidfu.activities;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sybenix.video.pad.R;

/**
 * Base of the main screens: their side menu is the menu of {@link BaseDrawerActivity} (account,
 * files, share, about), shown over the screen through a SlidingMenu.
 */
public abstract class BaseMenuActivity extends BaseDrawerActivity {

    private SlidingMenu mSlidingMenu;

    /** The menu goes over the content that the screen's onCreate set. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View menu = View.inflate(this, R.layout.side_menu, null);
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMenu(menu, getResources().getDimensionPixelSize(R.dimen.side_menu_width));
        mSlidingMenu.attachToActivity(this);
        setupDrawer(menu);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
