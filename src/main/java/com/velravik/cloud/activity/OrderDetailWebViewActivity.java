/*
 * Shows the billing server's order page for one device's cloud storage. Each of the two static
 * starters puts the device id and alias in the intent, and the new-service one adds the service
 * type. onCreate sets the title from the alias, asks VelravikCloud for the order URL of that
 * device and type, and loads the returned URL into the WebView. A failed request shows a toast and
 * leaves the page empty.
 */
package com.velravik.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.constant.ServiceType;
import com.velravik.video.sdk.cloud.storage.entity.CloudInfo;
import com.velravik.video.sdk.cloud.storage.result.GetOrderUrlResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

/**
 * The order page of a device's cloud storage service, a new one or a renewal, as the billing
 * server gives it.
 */
public class OrderDetailWebViewActivity extends Activity {

    /**
     * Keys shared by the static starters and onCreate.
     */
    private static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String EXTRA_SERVICE_TYPE = "serviceType";
    private static final String EXTRA_ALIAS = "alias";

    /** Orders the service for a device that has none. */
    public static void startActivityForAddService(Activity activity, String deviceId, ServiceType serviceType,
                                                  String alias) {
        activity.startActivity(new Intent(activity, OrderDetailWebViewActivity.class)
                .putExtra(EXTRA_DEVICE_ID, deviceId).putExtra(EXTRA_SERVICE_TYPE, serviceType)
                .putExtra(EXTRA_ALIAS, alias));
    }

    /** Orders more time for the service a device has. */
    public static void startActivityForUpdateService(Activity activity, CloudInfo cloudInfo, String alias) {
        // No service type is put in, so onCreate reads it as null and passes null to getOrderUrl.
        activity.startActivity(new Intent(activity, OrderDetailWebViewActivity.class)
                .putExtra(EXTRA_DEVICE_ID, cloudInfo.getDeviceId()).putExtra(EXTRA_ALIAS, alias));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The alias follows the title after two spaces; a missing alias extra makes Java's string
        // concatenation write "null".
        titleBar.setTitle(getString(R.string.order_title) + "  " + getIntent().getStringExtra(EXTRA_ALIAS));
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                // Only the left image view closes the screen; taps on other title-bar views do
                // nothing.
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                }
            }
        });
        // Final so the result handler below can load the URL into it.
        final WebView webView = (WebView) findViewById(R.id.order_web_view);
        VelravikCloud.getVelravikCloud().getOrderUrl(0, getIntent().getStringExtra(EXTRA_DEVICE_ID),
                (ServiceType) getIntent().getSerializableExtra(EXTRA_SERVICE_TYPE), new PlatformResultHandler() {
                    @Override
                    public void onSuccess(PlatformResult result) {
                        // The handler of this request receives a GetOrderUrlResult, which carries
                        // the page address.
                        webView.loadUrl(((GetOrderUrlResult) result).getUrl());
                    }

                    @Override
                    public void onCommandExecFailure(PlatformResult result, int errorCode) {
                        // The server's error code is turned into text through the app's error
                        // tables.
                        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
                    }

                    @Override
                    public void onOtherFailure(PlatformResult result, HttpException e) {
                        // Failures outside the command itself, carried as an HttpException, all
                        // show the same network error.
                        ToastUtil.showToast(R.string.network_error);
                    }
                });
    }
}
