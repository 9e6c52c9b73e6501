/*
 * Shows account portraits as circular bitmaps in an ImageView and caches downloaded ones on disk.
 * setAccPortrait first shows the locally stored header if it decodes, or otherwise the default
 * header drawable. Unless isLocal is true or info is null, it then downloads the photo URL in the
 * background, and on success saves the image with saveAccPortrait and replaces the one shown.
 */
package com.sybenix.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velravik.common.BaseApplication;
import com.velravik.common.utils.NetUtil;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.pad.R;

import java.io.File;
import java.io.FileOutputStream;

public class AccountUtil {
	
	public static String setAccPortrait(Context context,final String accName,final ImageView imageView,final UserInfo info ,final boolean isLocal){
		Bitmap bitmapSrc = null;
    	// Stays empty when no local file exists, and this is the value returned to the caller.
    	String picPath = "";

    	AccountService as = AccountService.getAccountService(context);
    	if(new File(as.getLocalHeaderPath(accName)).exists()) {
    		picPath = as.getLocalHeaderPath(accName);
    	}
        


        if(!TextUtils.isEmpty(picPath)&& picPath!=null) {
        	File file = new File(picPath);
        	if(file.exists()){
        		bitmapSrc = BitmapFactory.decodeFile(file.getAbsolutePath());
        		if(bitmapSrc!=null){
        			Bitmap bitmapTarget = CircleBitmapUtil.createCircleBitmap(bitmapSrc,100);
        			imageView.setImageBitmap(bitmapTarget);
        		}
        	} 
        } 
        // bitmapSrc is still null when there is no file or decoding failed, so the default header
        // is shown in its place.
        if(bitmapSrc == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.default_header);
            Bitmap bitmapTarget = CircleBitmapUtil.createCircleBitmap(bitmap,100);
            imageView.setImageBitmap(bitmapTarget);
        }
        // The download runs even when a local picture was shown, so a remote photo overwrites both
        // the cached file and the image.
        if(!isLocal&&info!=null&&picPath!=null){
        	
    		new AsyncTask<UserInfo, Void, Bitmap>() {

        		@Override
        		protected Bitmap doInBackground(UserInfo... params) {
        			return NetUtil.loadBitmap(params[0].getPhotoUrl());
        		}

        		@Override
        		protected void onPostExecute(Bitmap result) {
        			// A failed download returns null, which leaves the earlier image in place and
        			// saves nothing.
        			if (result != null) {
        				saveAccPortrait(accName, result);
        				Bitmap bitmapTarget = CircleBitmapUtil.createCircleBitmap(result,100);
            			imageView.setImageBitmap(bitmapTarget);
        			}
        		}
        	}.execute(info);
        
        }
        return picPath;
	}
	
	public static void saveAccPortrait(String accName , Bitmap icon) {
		String picFileDirPath = FileUtils.getAccountNamePortrait(accName);
		File picFileDir = new File(picFileDirPath);
		if (!picFileDir.exists()) {
			picFileDir.mkdirs();
		}

		// One file per account, named accName plus ".jpg", which each save overwrites.
		File picFile = new File(picFileDir, accName + ".jpg");

		if (null != icon) {
			try {
				FileOutputStream fos;
				fos = new FileOutputStream(picFile);
				// The image is saved as JPEG at quality 100; any exception is only printed.
				icon.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
