package com.velravik.ipc.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.video.player.R;

/**
 * Base of the player control views. A view of four windows lays them out as quadrants, or, in
 * ONE, the selected window over the whole view and the others at no size.
 */
public abstract class ControlView extends FrameLayout {

    /** Where the players keep pictures of the devices; the main screen sets it per account. */
    public static String thumbDir;

    protected final RelativeLayout[] mScreens = new RelativeLayout[4];
    protected ScreenType mScreenType;
    protected ScreenBit mSelectedScreenBit;

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the four windows, each from the layout, over what the view holds so far. */
    protected void addScreens(int layout) {
        for (int i = 0; i < mScreens.length; i++) {
            mScreens[i] = (RelativeLayout) inflate(getContext(), layout, null);
            addView(mScreens[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Marks the selected window's frame. */
    protected void showSelected() {
        for (int i = 0; i < mScreens.length; i++) {
            mScreens[i].findViewById(R.id.velravik_ipc_player_frame_view)
                    .setSelected(mSelectedScreenBit != null && i == mSelectedScreenBit.ordinal());
        }
    }

    private boolean shown(int index) {
        return mScreenType != ScreenType.ONE || mSelectedScreenBit == null || index == mSelectedScreenBit.ordinal();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mScreenType != ScreenType.ONE) {
            width /= 2;
            height /= 2;
        }
        for (int i = 0; i < mScreens.length && mScreens[i] != null; i++) {
            mScreens[i].measure(MeasureSpec.makeMeasureSpec(shown(i) ? width : 0, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(shown(i) ? height : 0, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < mScreens.length && mScreens[i] != null; i++) {
            View screen = mScreens[i];
            int x = mScreenType == ScreenType.ONE ? 0 : i % 2 * screen.getMeasuredWidth();
            int y = mScreenType == ScreenType.ONE ? 0 : i / 2 * screen.getMeasuredHeight();
            screen.layout(x, y, x + screen.getMeasuredWidth(), y + screen.getMeasuredHeight());
        }
    }
}
