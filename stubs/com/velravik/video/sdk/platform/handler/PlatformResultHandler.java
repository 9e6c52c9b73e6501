/* Stand-in for the maker's SDK callback com.velravik.video.sdk.platform.handler.PlatformResultHandler. */
package com.velravik.video.sdk.platform.handler;

import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;

public interface PlatformResultHandler {

    void onSuccess(PlatformResult result);

    void onCommandExecFailure(PlatformResult result, int errorCode);

    void onOtherFailure(PlatformResult result, HttpException e);
}
