/*
 * Routes platform command callbacks to the screen that started the command. Successes go to an
 * optional callback. Failures hide the progress indicator when the context is a
 * BetterDefaultActivity, and report the error by toast or through HttpExceptionHandler. The
 * context's type is checked only when each callback runs, so any Context can be passed in.
 */
package com.sybenix.video.adapters;

import android.app.Activity;
import android.content.Context;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.HttpExceptionHandler;

public class BaseSuccessResultHandler implements PlatformResultHandler{
		
		public Context mContext;
		/**
		 * May be null, in which case onSuccess does nothing.
		 */
		private onSuccessHander mHandler;

		 public interface onSuccessHander{
			 void handle(PlatformResult result);
		}
		 
		public BaseSuccessResultHandler(Context ctx,
				onSuccessHander handler) {
			this.mContext = ctx;
			this.mHandler = handler;
		}

		@Override
		public void onCommandExecFailure(PlatformResult result, int errorCode) {
			// error code 1005 is ignored silently
			if(errorCode!=1005){
				// Progress is hidden, through the activity's cover view, only for
				// BetterDefaultActivity contexts.
				if(mContext instanceof BetterDefaultActivity){
					BetterDefaultActivity activity = (BetterDefaultActivity) mContext;
					activity.hideProgress(activity.getCover());
				}
				// The toast text is mapped from the platform error code, and it is shown even when
				// no progress was hidden.
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}
		}

		@Override
		public void onOtherFailure(PlatformResult result, HttpException e) {
			// HTTP errors are reported only for Activity contexts; any other context shows no
			// message.
			if(mContext instanceof Activity)
				HttpExceptionHandler.handle((Activity)mContext, e);
			if(mContext instanceof BetterDefaultActivity){
				BetterDefaultActivity activity = (BetterDefaultActivity) mContext;
				activity.hideProgress(activity.getCover());
			}
		}

		@Override
		public void onSuccess(PlatformResult result) {
			if(mHandler!=null){
				mHandler.handle(result);
			}
		}
	}
