package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told when a player window is tapped, or the windows switch between one and four.
 */
public interface OnScreenSelectedListener {

    void onScreenSelected(Device device, ScreenBit screenBit);

    void onScreenTypeChanged(ScreenType screenType, ScreenBit screenBit);
}
