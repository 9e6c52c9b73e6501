/*
 * Shows the about screen: after the base setup and title bar, it fills the version text view with
 * the app's installed version name prefixed with "v".
 */
package com.sybenix.video.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;

public class AboutUsActivity extends BaseToolbarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitlebar(); 
		TextView version = (TextView) findViewById(R.id.version);		
		version.setText(getVersion(this));
	}


	@Override
	public void setHeaderView() {}

	
	/**
	 * Looks up this package's own info, so a version name of 2.1 yields "v2.1"; any lookup failure
	 * is logged and yields an empty string.
	 */
	public String getVersion(Context context) {
		String version="";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo =manager.getPackageInfo(context.getPackageName(), 0);
			version = "v" + packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
}
