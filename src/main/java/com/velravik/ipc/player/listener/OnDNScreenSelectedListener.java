package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.ScreenType;

/**
 * Told when a screen of a DVR's or NVR's layout, numbered from 1, is tapped, or the layout
 * switches between one and many screens.
 */
public interface OnDNScreenSelectedListener {

    void onScreenSelected(ScreenType screenType, int selectedScreenNo);

    void onScreenTypeChanged(ScreenType screenType, int selectedScreenNo);
}
