package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.ZoomState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told when a player's picture becomes zoomed or no longer is.
 */
public interface OnZoomStateChangedListener {

    void onChanged(Device device, ZoomState zoomState, float scale);
}
