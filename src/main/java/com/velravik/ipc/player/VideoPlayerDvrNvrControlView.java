package com.velravik.ipc.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;

/**
 * The player of a DVR's or NVR's channels, in one window or four. So far it holds what the channel
 * label asks of it: how many windows show, and which one is selected.
 */
public class VideoPlayerDvrNvrControlView extends FrameLayout {

    private ScreenType mScreenType = ScreenType.ONE;
    private ScreenBit mSelectedScreenBit = ScreenBit.FIRST;

    public VideoPlayerDvrNvrControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenType getScreenType() {
        return mScreenType;
    }

    public ScreenBit getSelectedScreenBit() {
        return mSelectedScreenBit;
    }
}
