/*
 * Keeps one module instance in a static field, built by init from the application's callback, API
 * type and manufacturer code. getInstance returns whatever init last stored, and null before the
 * first init. The main file directory is a separate static value, set apart from init.
 */
package com.velravik.cloud;

import android.content.Context;

import com.velravik.cloud.activity.base.BaseActivity;
import com.velravik.cloud.constant.SupportType;
import com.velravik.video.comm.entity.ApiType;

import java.io.File;

/**
 * The cloud-storage module: set up once by the application.
 */
public class VelravikCloudModule {

    /**
     * Each init replaces this instance.
     */
    private static VelravikCloudModule sInstance;
    private static File sFileMainDir;

    public SupportType supportType;

    private final Context mContext;
    private final BaseActivity.OnBaseActivityCallback mCallback;
    private final ApiType mApiType;
    private final String mManufacturerCode;

    private VelravikCloudModule(Context context, BaseActivity.OnBaseActivityCallback callback, ApiType apiType,
                                String manufacturerCode) {
        // The application context is kept, so the module holds no activity.
        mContext = context.getApplicationContext();
        mCallback = callback;
        mApiType = apiType;
        mManufacturerCode = manufacturerCode;
    }

    public static void init(Context context, BaseActivity.OnBaseActivityCallback callback, ApiType apiType,
                            String manufacturerCode) {
        sInstance = new VelravikCloudModule(context, callback, apiType, manufacturerCode);
    }

    public static VelravikCloudModule getInstance() {
        return sInstance;
    }

    /**
     * Static and independent of init, so it can be set before or after it.
     */
    public static void setFileMainDir(File dir) {
        sFileMainDir = dir;
    }
}
