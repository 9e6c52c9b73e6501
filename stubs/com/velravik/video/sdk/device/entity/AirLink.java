/*
 * Stand-in for the maker's SDK AirLink (com.velravik.video.sdk.device.entity.AirLink), which sends
 * the phone's Wi-Fi name and password to devices waiting for a network. Here the devices are the
 * stand-in world's (standin.json): each device that is not online and sees the network in its
 * "wifiNetworks" (with the right "key", where it has one) joins it: it comes online on the LAN.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.device.constant.AirLinkResult;
import com.velravik.video.sdk.device.constant.WifiEnctype;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirLink {

    public interface OnReceiveAirLinkListener {
        void onReceiveAirLinkResult(AirLinkResult result);
    }

    private static boolean sRunning;

    public static void start(String ssid, String password, WifiEnctype enctype, long durationMillis,
                             final OnReceiveAirLinkListener listener) {
        sRunning = true;
        JSONArray devices = StandIn.list("devices");
        boolean joined = false;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device.optBoolean("online") || !accepts(device, ssid, password)) {
                continue;
            }
            try {
                device.put("online", true).put("lan", true).put("wifi", ssid);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            joined = true;
            final AirLinkResult result = new AirLinkResult(device.optString("id"));
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (sRunning && listener != null) {
                        listener.onReceiveAirLinkResult(result);
                    }
                }
            });
        }
        if (joined) {
            StandIn.save();
        }
    }

    private static boolean accepts(JSONObject device, String ssid, String password) {
        JSONArray networks = device.optJSONArray("wifiNetworks");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            if (network.optString("ssid").equals(ssid)
                    && (!network.has("key") || network.optString("key").equals(password))) {
                return true;
            }
        }
        return false;
    }

    /** Stops sending; true when it was running. */
    public static boolean stop() {
        boolean wasRunning = sRunning;
        sRunning = false;
        return wasRunning;
    }
}
