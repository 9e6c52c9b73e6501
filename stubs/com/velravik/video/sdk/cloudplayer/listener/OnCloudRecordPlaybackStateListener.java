/* Stand-in for the maker's SDK callback com.velravik.video.sdk.cloudplayer.listener.OnCloudRecordPlaybackStateListener. */
package com.velravik.video.sdk.cloudplayer.listener;

public interface OnCloudRecordPlaybackStateListener {

    void onPlaybackEnd();

    void onPlaybackError();
}
