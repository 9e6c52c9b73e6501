/*
 * Stand-in for the phone's camera as the QR scanner reads it (a preview that hands each frame in
 * NV21: luminance, then colour), which the host doesn't have. What the camera sees is the image
 * file that standin.json's "camera": {"image": "<file name in the files dir>"} names, read again
 * at each frame: while the preview runs, its pixels come as a frame every FRAME_MILLIS on the main
 * looper. With no such image the preview gives no frames.
 */
package com.velravik.video.sdk.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.velravik.video.sdk.StandIn;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

public class PhoneCamera {

    public interface PreviewCallback {
        void onPreviewFrame(byte[] nv21, int width, int height);
    }

    private static final long FRAME_MILLIS = 500;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private PreviewCallback mCallback;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            Bitmap image = image();
            if (image != null) {
                mCallback.onPreviewFrame(nv21(image), image.getWidth(), image.getHeight());
            }
            if (mCallback != null) {
                mMain.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public static PhoneCamera open() {
        return new PhoneCamera();
    }

    public void startPreview(PreviewCallback callback) {
        mCallback = callback;
        mMain.removeCallbacks(mFrame);
        mMain.postDelayed(mFrame, FRAME_MILLIS);
    }

    public void stopPreview() {
        mCallback = null;
        mMain.removeCallbacks(mFrame);
    }

    private static Bitmap image() {
        JSONObject camera = StandIn.state().optJSONObject("camera");
        if (camera == null || camera.optString("image").isEmpty()) {
            return null;
        }
        return BitmapFactory.decodeFile(new File(StandIn.file().getParentFile(), camera.optString("image")).getPath());
    }

    private static byte[] nv21(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            frame[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
        }
        return frame;
    }
}
