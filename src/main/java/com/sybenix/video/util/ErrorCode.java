/*
 * Maps numeric error codes to messages read from asset tables, one table for platform errors and
 * one for device errors. The language of the resources' locale picks the tables: "zh" uses the cn
 * files, and any other language uses the en files. Both maps load together on the first lookup and
 * stay for the life of the process; a code missing from its table comes back as "ErrorCode:" plus
 * the number.
 */
package com.sybenix.video.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.velravik.video.sdk.Velravik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ErrorCode {

	private static Map<Integer, String> platform;
	private static Map<Integer, String> device;

	public static String getPlatformErrorString(int errCode) {
		if (platform == null) {
			// Fills both maps, so the first call of either getter loads both, and a later locale
			// change has no effect unless loadErrorCode is called again.
			loadErrorCode();
		}
		String value = platform.get(errCode);
		// For example, code 404 with no table entry yields "ErrorCode:404".
		if(value==null) {
			value = "ErrorCode:"+errCode;
		}
		return value; 
	}

	public static String getDeviceErrorString(int errCode) {
		if (device == null) {
			loadErrorCode();
		}
		String value = device.get(errCode);
		if(value==null) {
			value = "ErrorCode:"+errCode;
		}
		return value; 
	}

	public static void loadErrorCode(){
		Context context = Velravik.getContext();
		Locale locale = context.getResources().getConfiguration().locale ;
		if(locale.getLanguage().equals("zh")){
			platform = loadErrorCodeFile(context,"error_code/Velravik_error_code_apiv3_cn.md");
			device = loadErrorCodeFile(context,"error_code/Velravik_error_code_device_cn.md");
		}else{
			platform = loadErrorCodeFile(context,"error_code/Velravik_error_code_apiv3_en.md");
			device = loadErrorCodeFile(context,"error_code/Velravik_error_code_device_en.md");
		}
	}

	private static Map<Integer, String> loadErrorCodeFile(Context context, String filePath) {
		Map<Integer, String> codes = new HashMap<Integer, String>();

		try {

			AssetManager assetManager = context.getAssets();
			final InputStream inputStream = assetManager.open(filePath);
			final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			while((line = br.readLine()) != null) {
				// Only lines containing "|" are treated as table rows.
				if(line.contains("|")) {
					String[] split = line.split("\\|");
					// A row is kept only if it has one to three fields and the first is all
					// digits, so "1001 | x | text" gives code 1001 with describe "text", and
					// header rows are skipped. An empty first cell passes the digit check, but
					// parseInt then throws and the inner catch skips that row.
					if(split != null && split.length >= 1 && split.length <= 3 && TextUtils.isDigitsOnly(split[0].trim())) {
						try {
							int i = Integer.parseInt(split[0].trim());
							String describe = "";
							if(split.length > 1) {
								describe = split[split.length - 1].trim();
							}
							// If a code appears twice, the later line wins.
							codes.put(i, describe);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			br.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return codes;

	}
}
