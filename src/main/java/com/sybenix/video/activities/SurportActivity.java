/*
 * Shows the help-and-feedback screen by inflating its layout beneath the toolbar set up by the
 * base activity.
 */
package com.sybenix.video.activities;

import android.os.Bundle;

import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;

public class SurportActivity extends BaseToolbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surport);
		setupToolbar("Help and feedback");
	}

	/**
	 * Left empty, so this screen adds no header view.
	 */
	@Override
	public void setHeaderView() {
	}

}
