package com.sybenix.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sybenix.video.account.engine.AccountService;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** Writes and reads the stand-in world, and signs in the way the app does. */
public final class TestWorld {

    public static final String ACCOUNT = "tester@example.com";
    public static final String PASSWORD = "secret";

    private TestWorld() {
    }

    /** The world: single quotes stand for double ones. The file's time moves on, so it is read again. */
    public static void write(String json) throws Exception {
        File file = StandIn.file();
        long before = file.lastModified();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.replace('\'', '"').getBytes("UTF-8"));
        }
        file.setLastModified(Math.max(System.currentTimeMillis(), before + 1000));
    }

    public static JSONObject read() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandIn.file().toPath()), "UTF-8"));
    }

    public static JSONObject device(String id) throws Exception {
        return StandIn.find("devices", "id", id);
    }

    /** The phone is on the Wi-Fi "home" (WPA2). */
    public static void phoneOnWifi() {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"home\"");
        shadowOf(info).setNetworkId(1);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
    }

    /**
     * Signs in as ACCOUNT the way the app does: its devices load as the main screen is started
     * (the tests open that screen themselves, so its start is taken off the queue).
     */
    public static void signInAndLoad() {
        final int[] failure = {0};
        AccountService.getAccountService(VelravikApplication.mContext).login(ACCOUNT, PASSWORD,
                new PlatformResultHandler() {
                    @Override
                    public void onSuccess(PlatformResult result) {
                        AccountService.startMainScreen(VelravikApplication.mContext);
                    }

                    @Override
                    public void onCommandExecFailure(PlatformResult result, int errorCode) {
                        failure[0] = errorCode;
                    }

                    @Override
                    public void onOtherFailure(PlatformResult result, HttpException e) {
                        failure[0] = -1;
                    }
                });
        ShadowLooper.idleMainLooper();
        if (failure[0] != 0) {
            throw new AssertionError("sign-in failed: " + failure[0]);
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen started next, by the given screen or else by the application; null when none. */
    public static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? nextScreen() : next.getComponent().getClassName();
    }

    public static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
