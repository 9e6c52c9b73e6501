/*
 * Shows a one-screen guide whose layout and locked orientation depend on the SCREEN_ORIENTATION
 * extra; tapping through finishes it with a fade.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.sybenix.video.pad.R;

/**
 * 引导页
 *
 */
public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to portrait; any value other than portrait picks the landscape
		// layout.
		int screenOrientation =getIntent().getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_vertical_guide);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_horical_guide);
		}
	}
	
	public void ok(View v) {
		// The fade transition takes effect because it is set right after finish.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
