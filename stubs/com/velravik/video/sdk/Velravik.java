/*
 * Stand-in for the maker's SDK entry point (com.velravik.video.sdk.Velravik), which can't be had.
 * It keeps the application context that the other stand-ins use; see the README.
 */
package com.velravik.video.sdk;

import android.content.Context;

import com.velravik.video.comm.entity.ApiType;
import com.velravik.video.sdk.platform.entity.Session;

public class Velravik {

    private static Context sContext;

    public static void initialize(Context context, ApiType apiType, String manufacturerCode) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Session getSession() {
        return Session.getSession();
    }

    /**
     * Closes the device connections that no screen uses any more. The stand-in's connections hold
     * nothing open between commands (a stream ends with its player's stop), so none is left to close.
     */
    public static void attemptDisConnectUnsafeConnections() {
    }
}
