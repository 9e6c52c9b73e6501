/*
 * Stand-in for the maker's native device session (com.velravik.video.jni.DanaDevSession); no
 * native library is had here.
 */
package com.velravik.video.jni;

public class DanaDevSession {

    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
