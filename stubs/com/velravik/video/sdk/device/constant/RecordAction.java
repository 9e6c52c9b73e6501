/* Stand-in for the maker's SDK type com.velravik.video.sdk.device.constant.RecordAction: what to do with the playback of a recording. */
package com.velravik.video.sdk.device.constant;

public enum RecordAction {
    PAUSE, PLAY
}
