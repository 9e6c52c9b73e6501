/*
 * Shows a web page in a WebView with a determinate progress bar: JavaScript is on, caching is off,
 * and a fixed http address loads once the host activity is created. Followed links load in the
 * same view. The bar appears when a page starts, tracks load progress and hides when the page
 * finishes, and any SSL error cancels that load.
 */
package com.sybenix.video.device.activities;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velravik.cloud.ui.widget.ProgressBarDeterminate;
import com.velravik.ipc.player.util.LogUtil;
import com.sybenix.video.pad.R;

public class NewSDAndCloudVideoWebFragment extends Fragment{
    private final String TAG = "NewSDAndCloudVideoWebFragment";

    private ProgressBarDeterminate mProgressBar;
    private WebView mWebView;

    Activity activity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_web, null);

        mProgressBar = (ProgressBarDeterminate) view.findViewById(R.id.fra_loading_progress);
        mWebView = (WebView) view.findViewById(R.id.fra_cloud_webview);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String baiduUrl = "http://www.baidu.com";
        String url = baiduUrl;

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 返回true
                LogUtil.i(TAG, "shouldOverrideUrlLoading url =" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.i(TAG, "onPageStarted url =" + url);
                // Checking the current visibility first means repeated start or finish callbacks
                // leave the bar in one state instead of toggling it.
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.i(TAG, "onPageFinished url =" + url);
                if (mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.i(TAG, "onReceivedSslError url =" + error.getUrl());
                // Cancelling the handler means a page with a certificate error is not shown.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtil.i(TAG, "WebChromeClient newProgress =" + newProgress);
                mProgressBar.setProgress(newProgress);
            }
        });
         // Runs in onActivityCreated, after onCreateView has set mWebView and mProgressBar, which
         // the clients above depend on.
         mWebView.loadUrl(url);
    }
}
