/*
 * Lazily builds one instance from the application context and, on Android O and later, registers
 * the channel its notifications post to. createMsgNotify looks up the device's alias and builds a
 * pending intent that opens AlarmMessageActivity for that device. It posts under tag deviceId and
 * id msgType, so each pair of device and message type has its own slot, which a newer message
 * replaces. The cancel methods clear every notification, or only the one with the fixed login id.
 */
package com.sybenix.video.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.pad.R;

/**
 * The app's notifications: one per device and message type for its new messages, which opens the device's alarm
 * messages, and the one that asks to sign in again.
 */
public class NotificationController {

    /**
     * Channel id shared by the channel registration and the builder; the two must match, or on O
     * and later posts go to a channel that does not exist.
     */
    private static final String CHANNEL = "messages";
    /**
     * Id of the sign-in notification; cancel(int) uses a null tag, so it leaves alone the message
     * notifications, which are posted with a device tag.
     */
    private static final int LOGIN_NOTIFICATION = 1;

    private static NotificationController sInstance;

    private final Context mContext;
    private final NotificationManager mManager;

    private NotificationController(Context context) {
        // Keeps the application context, so the singleton does not hold on to the screen that
        // first asked for it.
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel that already exists is harmless,
        // so this can run on every process start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL, mContext.getString(R.string.alarm_message),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController(context);
        }
        return sInstance;
    }

    /** Tells of a new message of the device; a newer one of its type takes the place of the last. */
    public void createMsgNotify(int msgType, String deviceId) {
        Device device = VelravikApplication.getDevice(deviceId);
        // Falls back to the raw id when the device is unknown or has no alias.
        String name = device == null || TextUtils.isEmpty(device.getAlias()) ? deviceId : device.getAlias();
        Intent intent = new Intent(mContext, AlarmMessageActivity.class).putExtra("deviceId", deviceId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // deviceId must be non-null, since its hash code is taken. FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing pending intent with the same request code.
        PendingIntent open = PendingIntent.getActivity(mContext, deviceId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // With tag deviceId and id msgType, a second message of the same type for the same device
        // replaces the first, while other types stack beside it.
        mManager.notify(deviceId, msgType, new NotificationCompat.Builder(mContext, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(name)
                .setContentText(mContext.getString(R.string.new_alarm_message))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    public void cancelAllNotification() {
        mManager.cancelAll();
    }

    public void cancelLoginNotification() {
        mManager.cancel(LOGIN_NOTIFICATION);
    }
}
