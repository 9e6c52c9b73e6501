/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which no
 * registry here serves: a frame put over a screen's content that shows a menu view at its left
 * and hides it again, with the open and close listeners its callers set.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private View mMenu;
    private OnOpenedListener mOnOpenedListener;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        // A tap beside the menu closes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    /** Puts the menu over the activity's content; the menu starts hidden. */
    public void attachToActivity(Activity activity) {
        activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu, int widthPx) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        mMenu.setClickable(true);
        addView(menu, new LayoutParams(widthPx, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public View getMenu() {
        return mMenu;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the menu; the open listener hears of it once the menu has slid open, after this call. */
    public void showMenu() {
        if (!isMenuShowing()) {
            setVisibility(VISIBLE);
            bringToFront();
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnOpenedListener != null) {
                        mOnOpenedListener.onOpened();
                    }
                }
            });
        }
    }

    /** Hides the menu; the close listener hears of it after this call. */
    public void showContent() {
        if (isMenuShowing()) {
            setVisibility(GONE);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnClosedListener != null) {
                        mOnClosedListener.onClosed();
                    }
                }
            });
        }
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }
}
