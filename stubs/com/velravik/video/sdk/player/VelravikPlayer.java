/*
 * Stand-in for the maker's SDK player (com.velravik.video.sdk.player.VelravikPlayer), a renderer
 * with nothing to decode: a stand-in Stream hands it frames, each one solid colour, and sound. It
 * draws them on its GL view and tells its listener, on the main looper, the states the SDK reports:
 * after preStart it waits for a frame (connecting), the first one makes it playing, stop ends it;
 * no frame within TIMEOUT_MILLIS is a time-out. A snapshot is a PNG of the frame shown; a
 * recording is a small file that gets each frame shown while it runs.
 */
package com.velravik.video.sdk.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.velravik.video.sdk.device.entity.Connection;

import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.view.opengl.VelravikGlSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class VelravikPlayer implements Connection.LiveAudioReceiver {

    public interface OnPlayerStateChangeListener {
        void onVideoSizeChange(int channel, int videoWidth, int videoHeight);

        void onVideoPlaying(int channel);

        /** No frame came in time after preStart. */
        default void onVideoTimout() {
        }
    }

    public static final String ACTION_SCREEN_SHOT = "Action_Screent_Shot";
    public static final String EXTRA_FILE_PATH = "Extra_File_Path";
    public static final int WIDTH = 64;
    public static final int HEIGHT = 36;
    public static final long TIMEOUT_MILLIS = 10000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final VelravikGlSurfaceView glView;
    private OnPlayerStateChangeListener listener;
    private Connection.LiveAudioReceiver audioCallback;
    private boolean started;
    private boolean playing;
    private boolean paused;
    private Integer frame;
    private File recording;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (started && !playing && listener != null) {
                listener.onVideoTimout();
            }
        }
    };

    public VelravikPlayer(Context context, SurfaceView surfaceView, VelravikGlSurfaceView glView) {
        this.context = context.getApplicationContext();
        this.glView = glView;
    }

    public void setOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /** A stand-in stream comes at its own pace; there is no speed to hold back. */
    public void limitSpeed(boolean limit) {
    }

    /** A stand-in stream comes a frame at a time; there is nothing to buffer. */
    public void useBuffer(boolean use) {
    }

    /** Where the sound of the stream goes, when the player is given it. */
    public void setAudioDataCallback(Connection.LiveAudioReceiver callback) {
        audioCallback = callback;
    }

    @Override
    public void onReceiveAudio(byte[] audioData) {
        Connection.LiveAudioReceiver callback;
        synchronized (this) {
            callback = started && !paused ? audioCallback : null;
        }
        if (callback != null) {
            callback.onReceiveAudio(audioData);
        }
    }

    /** Readies the player for a stream: it waits for the first frame. */
    public synchronized void preStart(boolean video, DeviceType deviceType) {
        started = true;
        playing = false;
        paused = false;
        MAIN.removeCallbacks(timeout);
        MAIN.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    public synchronized void stop(boolean clear) {
        started = false;
        playing = false;
        MAIN.removeCallbacks(timeout);
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    /** Clears the view; there is no frame to take a snapshot of until the next one comes. */
    public synchronized void drawBlack() {
        frame = null;
        if (glView != null) {
            glView.showFrame(Color.BLACK);
        }
    }

    /** The stand-in stream's next frame, on the main looper. */
    void feed(int colour) {
        boolean first;
        File record;
        synchronized (this) {
            if (!started || paused) {
                return;
            }
            first = !playing;
            playing = true;
            frame = colour;
            record = recording;
        }
        if (glView != null) {
            glView.showFrame(colour);
        }
        if (record != null) {
            append(record, new byte[]{(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
        }
        if (first && listener != null) {
            listener.onVideoSizeChange(0, WIDTH, HEIGHT);
            listener.onVideoPlaying(0);
        }
    }

    /**
     * Saves the frame shown as a PNG at the path, and with broadcast says so as the SDK does
     * (ACTION_SCREEN_SHOT with EXTRA_FILE_PATH). Nothing is saved while no frame is shown. The
     * second flag changes nothing here.
     */
    public void screenShot(String path, boolean flag, boolean broadcast) {
        Integer shown;
        synchronized (this) {
            shown = frame;
        }
        if (shown == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(shown));
        } catch (IOException e) {
            return;
        }
        if (broadcast) {
            context.sendBroadcast(new Intent(ACTION_SCREEN_SHOT).putExtra(EXTRA_FILE_PATH, path));
        }
    }

    /** Records to the file: a header, then three bytes (the colour) for each frame shown. */
    public void startRecord(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("VELRAVIK-RECORD " + WIDTH + "x" + HEIGHT + " 1fps\n").getBytes("US-ASCII"));
        } catch (IOException e) {
            return;
        }
        synchronized (this) {
            recording = file;
        }
    }

    public synchronized void stopRecord() {
        recording = null;
    }

    private static void append(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (IOException e) {
            // The recording stops growing, as a full card would stop it.
        }
    }

    /** A PNG of WIDTH x HEIGHT pixels of one colour. */
    private static byte[] png(int colour) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < HEIGHT; y++) {
                deflater.write(0);
                for (int x = 0; x < WIDTH; x++) {
                    deflater.write(new byte[]{(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(WIDTH);
        ihdr.writeInt(HEIGHT);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
