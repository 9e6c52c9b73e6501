/*
 * Base activity that gives subclasses a shared context, the application object, the SDK session
 * and two image fetchers with their caches. The fetchers follow the lifecycle: created and given
 * caches in onCreate, re-enabled in onResume, told to exit tasks early and flushed in onPause, and
 * closed in onDestroy, so subclasses must call through to each super method.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velravik.common.utils.DensityConverter;
import com.velravik.common.utils.LogUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.entity.Session;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.message.NotificationController;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ImageFetcher;
import com.sybenix.video.util.bitmap.ImageCache;
import com.sybenix.video.util.bitmap.ImageHttpFetcher;

public class BaseActivity extends FragmentActivity {
	/**
	 * Simple name of the concrete subclass, so each screen logs under its own tag.
	 */
	protected final String TAG = getClass().getSimpleName();
  

	protected VelravikApplication velravik;
	protected Activity context;

	protected Session session;
	protected boolean mExitMain;

	protected ImageFetcher mPhotoFetcher;
	protected ImageHttpFetcher mHttpPhotoFetcher;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		velravik = VelravikApplication.mContext;
		session = Velravik.getSession();
		// Both fetchers use 100 by 75 dp sizes converted with DensityConverter; one caches under
		// "photo_thumbs", the other under "http".
		mPhotoFetcher = new ImageFetcher(getApplicationContext(), DensityConverter.dp2px(this, 100f), DensityConverter.dp2px(this, 75f));
		mHttpPhotoFetcher = new ImageHttpFetcher(getApplicationContext(), DensityConverter.dp2px(this, 100f), DensityConverter.dp2px(this, 75f));
		mPhotoFetcher.setLoadingImage(R.drawable.device_default);
		mPhotoFetcher.addImageCache(getSupportFragmentManager(), new ImageCache.ImageCacheParams(this, "photo_thumbs"));
		mHttpPhotoFetcher.addImageCache(getSupportFragmentManager(), new ImageCache.ImageCacheParams(this, "http"));
		mHttpPhotoFetcher.setLoadingImage(R.drawable.device_default);
	}

	@Override
	protected void onResume() {
		LogUtil.d("activity", "onResume : " + this.getClass().getSimpleName());
		super.onResume();
		mPhotoFetcher.setExitTasksEarly(false);
		mHttpPhotoFetcher.setExitTasksEarly(false);
		// Any pending login notification is dismissed whenever a screen built on this class comes
		// to the foreground.
		NotificationController.getInstance(this).cancelLoginNotification();
	}


	@Override
	protected void onPause() {
		LogUtil.d("activity", "onPause : " + this.getClass().getSimpleName());
		super.onPause();
		// These flags are reversed in onResume, and each cache is flushed every time the screen
		// leaves the foreground.
		mPhotoFetcher.setPauseWork(false);
		mPhotoFetcher.setExitTasksEarly(true);
		mPhotoFetcher.flushCache();
		mHttpPhotoFetcher.setPauseWork(false);
		mHttpPhotoFetcher.setExitTasksEarly(true);
		mHttpPhotoFetcher.flushCache();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d("activity", "onDestory : " + this.getClass().getSimpleName());
		super.onDestroy();
		mPhotoFetcher.closeCache();
		mHttpPhotoFetcher.closeCache();
	}

	public ImageFetcher getImageFetcher() {
		return mPhotoFetcher;
	}

	public ImageHttpFetcher getImageHttpFetcher() {
		return mHttpPhotoFetcher;
	}
}
