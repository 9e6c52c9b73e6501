/*
 * Handles two SDK broadcasts. A push message is rebroadcast inside the app as a new-message event
 * and recorded in global preferences. A session error may lead to a kick-out dialog or the login
 * screen, and it always cancels every notification.
 */
package com.sybenix.video.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.LogUtil;
import com.velravik.video.comm.entity.PushMsg;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.entity.Session;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.message.NotificationController;
import com.sybenix.video.util.ActivityUtil;

public class VelravikReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if("com.velravik.video.sdk.action.ACTION_PUSH".equals(action)){
                // The push extra is expected to hold a PushMsg; its device id and type are read
                // right away.
                PushMsg msg = (PushMsg) intent.getSerializableExtra("com.velravik.video.sdk.extra.EXTRA_PUSH_MSG");
                String deviceId = msg.getDeviceId();
                int msgType = msg.getMsgType().getNum();
                LogUtil.d("push", "pushCreateTime = " +msg.getCreateTime()+",pushAlarmTime = "+msg.getAlarmTime());
                // Pushes with an empty device id are only logged; nothing is broadcast or stored.
                if (!TextUtils.isEmpty(deviceId)) {
                    Intent msgIntent = new Intent("com.velravik.video.action.action.RECEIVE_NEW_MESSAGE");
                    msgIntent.putExtra("com.velravik.video.extra.MSG_TYPE", msgType);
                    msgIntent.putExtra("com.velravik.video.extra.DEVICE_ID", deviceId);
                    context.sendBroadcast(msgIntent);
                    // Adds one to the stored push count for each push that has a device id, for
                    // example 3 becomes 4.
                    GlobalPrefs.getPreferences(context).putInt("PUSH_MSG_NUM", GlobalPrefs.getPreferences(context).getInt("PUSH_MSG_NUM") + 1);
                    // A null or empty title is stored as an empty string.
                    GlobalPrefs.getPreferences(context).putString("PUSH_MSG_CONTENT", TextUtils.isEmpty(msg.getMsgTitle()) ? "" : msg.getMsgTitle());
                    // Long.parseLong throws NumberFormatException on a non-numeric alarm time,
                    // after the broadcast and count update have already been done.
                    GlobalPrefs.getPreferences(context).putLong("PUSH_MSG_TIME", Long.parseLong(msg.getAlarmTime()));
                }        
            } else if ("com.velravik.video.sdk.action.ACTION_SESSION_ERROR".equals(action)) {
                Log.d("session_error","forceOff");
                handleSessionError(context, intent);
                // Runs for every session error after handleSessionError, whatever the state
                // carried.
                NotificationController.getInstance(context).cancelAllNotification();
            }
        }
    }

    /**
     * synchronized on this receiver instance, so overlapping calls on the same object run one at a
     * time.
     */
    private synchronized void handleSessionError(Context context, Intent intent) {
        // With a live session only the FORCEDOFF state acts, and other states do nothing. With no
        // session, the login screen opens whatever the state.
        if (Session.getSession()!= null) {
            SessionState state = (SessionState) intent.getSerializableExtra("com.velravik.video.sdk.extra.EXTRA_SESSION_STATE");
            if (SessionState.FORCEDOFF.equals(state)) {
                // 获取当前栈顶Activity。
                Context topActiveContext = ActivityUtil.getTopActiveContext(context);
                 // 当从栈顶就有active中的context时，弹出对话框
                if (topActiveContext!= null) {
                    ActivityUtil.showKickOutDialog(topActiveContext);
                }else {
                    // 当栈顶中没有active的context时，跳转到登陆页面
                    Intent startIntent = new Intent(context, LoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required here because the receiver's context is
                    // not an Activity.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                }
            }
        }else {
            Intent startIntent = new Intent(context, LoginActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }
}
