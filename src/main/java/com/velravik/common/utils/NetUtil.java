/*
 * Stateless network helpers: which connections are up, a picture fetched from a URL, and the
 * security capabilities of a scanned Wi-Fi network. Each call asks the system services or the
 * network again.
 */
package com.velravik.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetUtil {

    public enum ConnType {
        TYPE_NONE, TYPE_WIFI, TYPE_MOBILE, TYPE_BOTH
    }

    /** Which networks the phone is connected to. */
    public static ConnType getConnType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean onWifi = wifi != null && wifi.isConnected();
        boolean onMobile = mobile != null && mobile.isConnected();
        // Checking both first leaves the chained conditional below to pick among Wi-Fi alone,
        // mobile alone and none.
        if (onWifi && onMobile) {
            return ConnType.TYPE_BOTH;
        }
        return onWifi ? ConnType.TYPE_WIFI : onMobile ? ConnType.TYPE_MOBILE : ConnType.TYPE_NONE;
    }

    /** The picture at the address, or null when it can't be read. */
    public static Bitmap loadBitmap(String url) {
        // openStream blocks on the network, so call this off the main thread; a malformed address
        // is an IOException too and gives null, as does data BitmapFactory can't decode.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The capabilities text of the network the phone's last scan saw under that name, or "". */
    public static String getCapabilities(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The first result with exactly that name wins; a network absent from the last scan gives
        // "".
        for (ScanResult result : wifi.getScanResults()) {
            if (result.SSID.equals(ssid)) {
                return result.capabilities;
            }
        }
        return "";
    }
}
