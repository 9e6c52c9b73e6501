/*
 * Displays the app's online manual in a WebView whose address is fetched from the platform session
 * at startup. onCreate finds the views and then asks the session for the manual URL with this
 * app's version name, handing itself in as the result handler. On success the URL is stored, the
 * WebView is set up and the page is loaded. On either failure callback an error is shown and the
 * screen closes. While pages load, the WebView callbacks show the progress bar, feed it the
 * percentage and hide it again, and the back key walks the page history before leaving the screen.
 */
package com.sybenix.video.account.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velravik.cloud.ui.widget.ProgressBarDeterminate;
import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.comm.entity.AppType;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetAppManualUrlResult;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.HttpExceptionHandler;

public class SupportActivity extends BaseToolbarActivity implements PlatformResultHandler {

    private ProgressBarDeterminate mProgress;
    private WebView mWeb;

    private String mUrl;
    private static final String urlString ="http://device-fw.example/app_manual/9J143756_1_1_5.2.1_en_US/index.html";

    /**
     * Opens the manual screen with no extras; the URL is always fetched afresh in onCreate rather
     * than passed in.
     */
    public static final void startActivity(Context con) {
        Intent intent = new Intent(con, SupportActivity.class);
        con.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        initView();
        // Runs after initView because the success callback uses mWeb and mProgress, which initView
        // looks up.
        requestUrl();
    }

    @Override
    public void setHeaderView() {

    }

    private void initView() {
        setTitlebar();
        mProgress = (ProgressBarDeterminate) findViewById(com.velravik.localfile.R.id.velravik_cloud_loading_progress);
        mWeb = (WebView) findViewById(R.id.activity_support_webview);
    }

    private void requestUrl() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The activity is its own handler, so the reply comes back through onSuccess,
            // onCommandExecFailure or onOtherFailure below.
            Velravik.getSession().getAppManualUrl(1, AppType.ANDROID_HD, pi.versionName, SupportActivity.this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without a version name no request is sent, so the screen closes rather than staying
            // blank.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWeb != null) {
            // Clearing the cache and destroying the view frees the WebView's resources once the
            // screen is gone.
            mWeb.clearCache(true);
            mWeb.removeAllViews();
            mWeb.destroy();
        }
    }
    private void initWebView() {
        mWeb.getSettings().setJavaScriptEnabled(true);
        // Cache-first mode serves a stored copy of a page when one exists and only goes to the
        // network otherwise.
        mWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the screen instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling the handler aborts the load of any page whose certificate check
                // fails.
                handler.cancel();
            }

            public void onPageStarted(WebView view, String url,
                                      android.graphics.Bitmap favicon) {
                if (mProgress.getVisibility() == View.GONE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            };

            public void onPageFinished(WebView view, String url) {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }

        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                mProgress.setProgress(newProgress);
            };
        });
        // mUrl has just been set by onSuccess, which is the only caller of this method.
        mWeb.loadUrl(mUrl);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before any page has loaded, canGoBack is false, so back falls through to the default
        // behaviour and leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorcode) {
        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorcode));
        finish();
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException exception) {
        HttpExceptionHandler.handle(this, exception);
        finish();
    }

    @Override
    public void onSuccess(PlatformResult result) {
        // A closing screen's WebView is destroyed in onDestroy, so it is not filled.
        if (isFinishing()) {
            return;
        }
        // The cast relies on the manual URL request being the only one that reports to this
        // handler.
        mUrl = ((GetAppManualUrlResult) result).getUrl();
        LogUtil.d("support", "url = " + mUrl);
        initWebView();

    }
}
