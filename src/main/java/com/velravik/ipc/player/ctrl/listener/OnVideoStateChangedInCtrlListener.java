package com.velravik.ipc.player.ctrl.listener;

import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told where the video of a control view's window is.
 */
public interface OnVideoStateChangedInCtrlListener {

    void onChanged(Device device, VideoState videoState, ScreenBit screenBit);
}
