package com.sybenix.video.util;

import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

/** A handler for background refreshes, whose failures leave things as they are. */
public abstract class QuietResultHandler implements PlatformResultHandler {

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException e) {
    }
}
