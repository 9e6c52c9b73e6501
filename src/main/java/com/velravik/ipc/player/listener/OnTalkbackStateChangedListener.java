package com.velravik.ipc.player.listener;

import com.velravik.ipc.player.constant.TalkState;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Told whether the phone talks through a player.
 */
public interface OnTalkbackStateChangedListener {

    void onChanged(Device device, TalkState talkState);
}
