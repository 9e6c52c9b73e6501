package com.velravik.cloud.activity.base;

import android.app.Activity;

/** Base of the cloud module's screens; the host app follows their lifecycle through the callback. */
public abstract class BaseActivity extends Activity {

    public interface OnBaseActivityCallback {
        void onResumeCallback(Activity activity);

        void onPauseCallback(Activity activity);

        void onStopCallback(Activity activity);

        void onDestroyCallback(Activity activity);

        void onCreateCallback(Activity activity);
    }
}
