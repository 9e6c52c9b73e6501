/*
 * Stand-in for the maker's native H.264 decoder (com.velravik.video.jni.Decoder). The stand-in
 * streams carry one solid colour a frame, so there is nothing to decode; it keeps its format and
 * whether it is destroyed, and a destroyed decoder takes no format any more.
 */
package com.velravik.video.jni;

import android.content.Context;

public class Decoder {

    private int format;
    private boolean destroyed;

    public Decoder(Context context, int mode) {
    }

    public synchronized void setFormat(int format) {
        if (destroyed) {
            throw new IllegalStateException("decoder destroyed");
        }
        this.format = format;
    }

    public synchronized void destroy() {
        destroyed = true;
    }

    public synchronized boolean isDestroyed() {
        return destroyed;
    }
}
