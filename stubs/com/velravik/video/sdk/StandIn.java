/*
 * Stand-in world of the maker's SDK: the platform server and the devices that can't be had here.
 * Their whole state is one JSON file, standin.json in the app's files dir. It is read on first
 * need and again whenever the file has changed since, and written back after each change. Answers
 * reach the app's handlers on the main looper, never inside the call. See the README for fields.
 */
package com.velravik.video.sdk;

import android.os.Handler;
import android.os.Looper;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class StandIn {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static JSONObject sState;
    private static File sReadFrom;
    private static long sReadAt = -1;

    private StandIn() {
    }

    public static File file() {
        return new File(Velravik.getContext().getFilesDir(), "standin.json");
    }

    /** The world as the file holds it now. */
    public static synchronized JSONObject state() {
        File file = file();
        long modified = file.exists() ? file.lastModified() : 0;
        if (sState == null || !file.equals(sReadFrom) || modified != sReadAt) {
            sState = new JSONObject();
            if (file.exists()) {
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    byte[] data = new byte[(int) in.length()];
                    in.readFully(data);
                    sState = new JSONObject(new String(data, "UTF-8"));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("standin.json can't be read", e);
                }
            }
            sReadFrom = file;
            sReadAt = modified;
        }
        return sState;
    }

    /** Writes the world back after a change. */
    public static synchronized void save() {
        File file = file();
        try {
            byte[] data = state().toString(2).getBytes("UTF-8");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("standin.json can't be written", e);
        }
        sReadAt = file.lastModified();
    }

    /** The entries of a list of the world, such as "accounts" or "devices"; made when missing. */
    public static synchronized JSONArray list(String key) {
        JSONArray list = state().optJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            try {
                state().put(key, list);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The entry of a list whose field has the value, or null. */
    public static synchronized JSONObject find(String key, String field, String value) {
        JSONArray list = list(key);
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry != null && entry.optString(field).equals(value)) {
                return entry;
            }
        }
        return null;
    }

    /** A time of the world, written "yyyy-MM-dd HH:mm:ss" in the phone's zone, in milliseconds. */
    public static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("standin.json: a time is not yyyy-MM-dd HH:mm:ss: " + text, e);
        }
    }

    /** Runs an answer on the main looper, after the call that asked for it has returned. */
    public static void post(Runnable answer) {
        MAIN.post(answer);
    }

    /** A platform answer: the handler hears of the success on the main looper. */
    public static void succeed(final PlatformResultHandler handler, final PlatformResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(result);
            }
        });
    }

    /** A platform answer: the handler hears of the failure, with its code, on the main looper. */
    public static void fail(final PlatformResultHandler handler, final PlatformResult result, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onCommandExecFailure(result, code);
            }
        });
    }

    /** Runs the task on the main looper after the delay, in place of an earlier run of it. */
    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.removeCallbacks(task);
        MAIN.postDelayed(task, delayMillis);
    }
}
