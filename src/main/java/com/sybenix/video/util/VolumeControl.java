package com.sybenix.video.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * The loudness of the media sound.
 */
public class VolumeControl {

    /** Sets the media sound to the percentage of its highest loudness. */
    public static void setVolume(Context context, int percent) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC,
                audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent / 100, 0);
    }
}
