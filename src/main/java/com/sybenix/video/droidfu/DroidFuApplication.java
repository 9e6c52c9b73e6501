/*
 * Tracks screens in an insertion-ordered map keyed by class name, so registering a class again
 * moves it to the end. Every method that touches the map is synchronized on the application.
 * getTopActiveContext walks the map and keeps the last entry that is not a finishing Activity. The
 * reset methods finish Activities and drop their entries, and onClose does this for all of them.
 */
package com.sybenix.video.droidfu;

import android.app.Activity;
import android.content.Context;

import com.velravik.common.BaseApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the screens that registered themselves as active, by class name, newest last.
 */
public class DroidFuApplication extends BaseApplication {

    private final Map<String, Context> mActiveContexts = new LinkedHashMap<>();

    public synchronized void setActiveContext(String className, Context context) {
        // Removing first makes put append the key at the end; a plain put on an existing key keeps
        // its old place in a LinkedHashMap, so the screen would not count as newest.
        mActiveContexts.remove(className);
        mActiveContexts.put(className, context);
    }

    /** The newest registered screen that is still open, or null. */
    public synchronized Context getTopActiveContext() {
        Context top = null;
        for (Context context : mActiveContexts.values()) {
            // A context that is not an Activity always counts as open. With entries A then B,
            // where B is finishing, the result is A.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                top = context;
            }
        }
        return top;
    }

    public synchronized void resetAndfinishActiveContext() {
        for (Context context : mActiveContexts.values()) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
        mActiveContexts.clear();
    }

    public synchronized void resetAndfinishActiveContext(String className) {
        // A class name that was never registered returns null, and nothing is finished.
        Context context = mActiveContexts.remove(className);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Called when the account's session ends. */
    public void onClose() {
        resetAndfinishActiveContext();
    }
}
