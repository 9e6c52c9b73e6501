/*
 * Stand-in for the Logger library (com.orhanobut.logger.Logger), which no registry here serves:
 * the called members only, writing through android.util.Log under the tag that init gives.
 */
package com.orhanobut.logger;

import android.util.Log;

/**
 * Sends errors to Log.e as one line, thread name first, without the library's boxed layout.
 */
public final class Logger {

    private static final Settings SETTINGS = new Settings();

    private Logger() {
    }

    public static Settings init(String tag) {
        SETTINGS.tag = tag;
        return SETTINGS;
    }

    public static Settings t(String tag) {
        Settings settings = new Settings();
        settings.tag = SETTINGS.tag + "-" + tag;
        return settings;
    }

    public static void e(String message, Object... args) {
        SETTINGS.e(message, args);
    }

    public static final class Settings {

        private String tag = "PRETTYLOGGER";
        private boolean showThreadInfo = true;

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        /**
         * The count is ignored here; the library shows that many stack lines.
         */
        public Settings methodCount(int count) {
            return this;
        }

        public void e(String message, Object... args) {
            String text = args.length == 0 ? message : String.format(message, args);
            if (showThreadInfo) {
                text = Thread.currentThread().getName() + ": " + text;
            }
            Log.e(tag, text);
        }
    }
}
