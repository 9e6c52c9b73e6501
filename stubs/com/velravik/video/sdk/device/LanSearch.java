/*
 * Stand-in for the maker's SDK search of the local network: the devices that standin.json marks
 * as seen there ("lan": true) answer, on the main looper.
 */
package com.velravik.video.sdk.device;

import com.velravik.video.sdk.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LanSearch {

    public interface OnSearchListener {
        void onFound(List<String> deviceIds);
    }

    public static void search(final OnSearchListener listener) {
        final List<String> found = new ArrayList<>();
        JSONArray devices = StandIn.list("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device.optBoolean("lan")) {
                found.add(device.optString("id"));
            }
        }
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onFound(found);
            }
        });
    }
}
