/*
 * Saves each typed Wi-Fi password under its network name in the "velravik_ssid" preferences file,
 * through one lazily created instance.
 */
package com.velravik.common.preference;

import android.content.Context;

/** The Wi-Fi passwords the user typed, by network name. */
public class SsidPrefs extends BasePrefs {

    private static SsidPrefs mInstance;

    public static SsidPrefs getInstance(Context context) {
        if (mInstance == null) {
            // Built from the first caller's context; contexts passed later are ignored.
            mInstance = new SsidPrefs(context);
        }
        return mInstance;
    }

    private SsidPrefs(Context context) {
        super(context);
    }

    @Override
    protected String getModuleName() {
        return "ssid";
    }

    public void putSsidInfo(String ssid, String password) {
        putString(ssid, password);
    }

    public String getSsidPwd(String ssid) {
        // A network never saved reads as "" instead of null.
        return getString(ssid, "");
    }
}
