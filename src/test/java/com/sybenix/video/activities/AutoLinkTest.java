/*
 * Tests the Wi-Fi auto-link screen. With the phone on Wi-Fi, the network name is taken from the
 * connection info and the password from the saved SSID preferences. An empty password must be
 * confirmed first, and confirming saves it and searches the LAN, where backend device IPC7 is
 * marked 'lan' and not owned by the account. The Robolectric shadows of ConnectivityManager and
 * WifiManager supply the network state.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.pad.R;
import com.velravik.common.preference.SsidPrefs;
import com.velravik.video.sdk.platform.constant.AddType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoLinkTest {

    @Test
    public void autoLinkFillsTheWifiSavesItAndSearchesTheLan() throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],"
                + "'devices':[{'id':'IPC7','online':true,'lan':true}]}");
        TestWorld.signInAndLoad();
        Context app = VelravikApplication.mContext;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This reports a connected Wi-Fi network as the active one, so the screen sees the phone
        // on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding quotes, the way WifiInfo reports it. The screen shows
        // it without them, as the assertion below expects.
        shadowOf(wifi).setSSID("\"home\"");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>());
        // This is the saved password for "home", which should fill the password field when the
        // screen opens.
        SsidPrefs.getInstance(app).putSsidInfo("home", "kept");

        AutoLinkActivity link = Robolectric.buildActivity(AutoLinkActivity.class).setup().get();
        assertEquals("home", ((EditText) link.findViewById(R.id.wlan_content_tv)).getText().toString());
        EditText password = (EditText) link.findViewById(R.id.wlan_password_content_edit);
        assertEquals("kept", password.getText().toString());

        // An empty password is asked about first; yes saves it and searches.
        password.setText("");
        link.findViewById(R.id.next_step_btn).performClick();
        // Answering yes writes the empty password over the saved one and starts the LAN search.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", SsidPrefs.getInstance(app).getSsidPwd("home"));
        // An entry for IPC7 in the device map with NO_ADDED shows that the search found the device
        // and marked it as not yet added.
        assertEquals(AddType.NO_ADDED, VelravikApplication.superDeviceMap.get("IPC7").getDeviceAddState().getAddType());

        // Going back finishes the screen and hands RESULT_OK to whoever started it.
        link.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        assertTrue(link.isFinishing());
    }
}
