/*
 * Part of the stand-in world: a recording played from the stand-in cloud or from a device's
 * storage. Once for every second of its length it hands the player a frame (one solid colour, its
 * own) and the audio receiver a second of silent 8 kHz 16-bit sound, on the main looper, and runs
 * its end when it is over.
 */
package com.velravik.video.sdk.player;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.sdk.device.entity.Connection;

public final class Stream implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final byte[] SECOND_OF_SILENCE = new byte[16000];

    private final VelravikPlayer player;
    private final Connection.LiveAudioReceiver audio;
    private final int colour;
    private final long length;
    private final Runnable end;
    private long played;
    private boolean running;
    private boolean stopped;

    /** Plays lengthMillis of the recording; the colour of its frames comes from its name. */
    public Stream(VelravikPlayer player, Connection.LiveAudioReceiver audio, String recording, long lengthMillis,
                  Runnable end) {
        this.player = player;
        this.audio = audio;
        this.colour = 0xFF404040 | recording.hashCode();
        this.length = lengthMillis;
        this.end = end;
    }

    /** A stopped stream does not start again. */
    public synchronized void start() {
        if (stopped) {
            return;
        }
        running = true;
        MAIN.post(this);
    }

    public synchronized void pause() {
        running = false;
        MAIN.removeCallbacks(this);
    }

    public synchronized void resume() {
        if (!running && !stopped) {
            running = true;
            MAIN.post(this);
        }
    }

    public synchronized void stop() {
        stopped = true;
        pause();
    }

    @Override
    public void run() {
        boolean over;
        synchronized (this) {
            if (!running) {
                return;
            }
            played += 1000;
            over = played >= length;
            if (over) {
                stop();
            } else {
                MAIN.postDelayed(this, 1000);
            }
        }
        player.feed(colour);
        if (audio != null) {
            audio.onReceiveAudio(SECOND_OF_SILENCE);
        }
        if (over && end != null) {
            end.run();
        }
    }
}
