/*
 * Holds the keys and codes shared by the account flows. The string keys name values passed between
 * screens, the five ints tell the forgot, register and reset flows apart, and the suffixes build
 * file names.
 */
package com.sybenix.video.constants;

public class ConstantValue {
	
	public static final String USERNAME = "USERNAME";
	public static final String PHONE_CODE = "PHONE_CODE";
	public static final String VERIFY_CODE = "VERIFY_CODE";
	public static final String VERIFY_TYPE = "VERIFY_TYPE";
	public static final String COUNTRYCODE = "COUNTRYCODE";
	
	public static final int FORGOT_EMAIL  = 0;
	public static final int FORGOT_PHONE  = 1;
	public static final int REGIST_EMAIL  = 2;
	public static final int REGIST_PHONE  = 3;
	public static final int RESET_PASSWORD  = 4;
	
	/**
	 * These suffixes include the leading dot, so "clip" + MP4 gives "clip.mp4".
	 */
	public interface Suffix {
		public static final String DNAV = ".dnav";
		public static final String MP4 = ".mp4";
		public static final String PNG = ".png";
		public static final String JPEG = ".jpg";
	}
	
	public static final int INIT_DEVICES_SIZE = 1000;
}
