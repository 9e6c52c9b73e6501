package com.sybenix.video.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.droidfu.DroidFuApplication;
import com.sybenix.video.pad.R;

public class ActivityUtil {

    public static void start(Context context, Class<?> cls) {
        start(context, cls, new Intent());
    }

    public static void start(Context context, Class<?> cls, Intent intent) {
        intent.setClass(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityByIntent(Activity activity, Class<?> cls, Intent intent) {
        start(activity, cls, intent);
    }

    /** Opens the screen sliding in from the right. */
    public static void startRLByIntent(Activity activity, Class<?> cls, Intent intent) {
        start(activity, cls, intent);
        activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    /** Whether the screen of that class is the one in front: the context is that screen, resumed. */
    public static boolean isForegroundActivity(Context context, String className) {
        return context instanceof LifecycleOwner && context.getClass().getName().equals(className)
                && ((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public static void startFadeByIntent(Activity activity, Class<?> cls, Intent intent) {
        start(activity, cls, intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Opens the screen with a fade after the delay, and closes the calling one if asked. */
    public static void startByFadeAndDelay(final Activity activity, long delayMillis, final Class<?> cls,
                                           final boolean finishSelf) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startFadeByIntent(activity, cls, new Intent());
                if (finishSelf) {
                    activity.finish();
                }
            }
        }, delayMillis);
    }

    /**
     * Tells the user that the account signed in somewhere else; OK ends what the app holds of the
     * account and opens sign-in.
     */
    public static void showKickOutDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.kick_out_title)
                .setMessage(R.string.kick_out_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VelravikApplication.mContext.onClose();
                        Intent login = new Intent(context, LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(login);
                    }
                })
                .show();
    }

    /** The newest open screen that registered itself with the application, or null. */
    public static Context getTopActiveContext(Context context) {
        return ((DroidFuApplication) context.getApplicationContext()).getTopActiveContext();
    }
}
