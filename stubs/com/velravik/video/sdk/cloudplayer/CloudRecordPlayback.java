/*
 * Stand-in for the maker's SDK cloud player (com.velravik.video.sdk.cloudplayer.CloudRecordPlayback):
 * plays a recording of the stand-in cloud into a player as a Stream, and tells the listener when it
 * is over. Stand-in streams never break off, so the error listener is kept and not called.
 */
package com.velravik.video.sdk.cloudplayer;

import android.text.TextUtils;

import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.constant.CloudRecordStorageType;
import com.velravik.video.sdk.cloud.storage.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.cloudplayer.listener.OnCloudRecordPlaybackStateListener;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.player.Stream;
import com.velravik.video.sdk.player.VelravikPlayer;

public class CloudRecordPlayback {

    public interface PlaybackErrorListener {
        void onPlaybackError(CloudRecordPlayback playback);
    }

    private Stream stream;
    private PlaybackErrorListener errorListener;

    /** Plays what the play info names; false when there is nothing to play. */
    public boolean playVideoRawByCloudRecordPlayInfo(CloudRecordStorageType type, CloudRecordPlayInfo info,
                                                     VelravikPlayer player, Connection.LiveAudioReceiver audio,
                                                     OnCloudRecordPlaybackStateListener listener) {
        if (info == null || player == null) {
            return false;
        }
        return play(new Stream(player, audio, info.getRecording(), info.getTimeLen(), ended(listener)));
    }

    /** Plays the alarm clip a push message names when the cloud keeps it as a stream (its record path). */
    public boolean playVideoRawByPushMsg(CloudRecordStorageType type, PushMsg msg, VelravikPlayer player,
                                         Connection.LiveAudioReceiver audio,
                                         OnCloudRecordPlaybackStateListener listener) {
        if (msg == null || player == null || TextUtils.isEmpty(msg.getRecordPath())) {
            return false;
        }
        return play(new Stream(player, audio, msg.getRecordPath(), VelravikCloud.ALARM_CLIP_MILLIS, ended(listener)));
    }

    private synchronized boolean play(Stream next) {
        stop();
        stream = next;
        next.start();
        return true;
    }

    private static Runnable ended(final OnCloudRecordPlaybackStateListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlaybackEnd();
                }
            }
        };
    }

    public void setOnErrorListener(PlaybackErrorListener listener) {
        errorListener = listener;
    }

    public synchronized void stop() {
        if (stream != null) {
            stream.stop();
            stream = null;
        }
    }

    public synchronized void pause() {
        if (stream != null) {
            stream.pause();
        }
    }

    public synchronized void resume() {
        if (stream != null) {
            stream.resume();
        }
    }
}
