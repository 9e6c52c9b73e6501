package com.sybenix.video.util;

import android.app.Activity;

import com.sybenix.video.pad.R;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpException;

/** Tells the user that a request got no answer. */
public class HttpExceptionHandler {

    public static void handle(Activity activity, HttpException e) {
        ToastUtil.showToast(R.string.network_error);
    }
}
