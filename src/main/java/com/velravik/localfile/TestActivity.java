/*
 * Opens the local file browser on fixed folders under external storage. One folder serves both
 * video thumbnails and recordings, another holds pictures, and the country code passed is CN.
 */
package com.velravik.localfile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initImageLoader(this);
		initLocalFile();
		
		String thumbsFolderPath = Environment.getExternalStorageDirectory() + "/test/vedio";
		String recordFolderPath = Environment.getExternalStorageDirectory() + "/test/vedio";
		String picFolderPath = Environment.getExternalStorageDirectory() + "/test/pic";
		LocalFileActivity.startActivity(this, thumbsFolderPath, recordFolderPath, picFolderPath, "CN");
	}
	
	private void initLocalFile() {
	}
	
	private void initImageLoader(Context context) {
	}
	
	
}
