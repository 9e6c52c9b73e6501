/*
 * Holds the shared constants and static helpers for a video client. It defines broadcast action
 * and extra keys, alarm and message type codes, and small operation code sets. The helpers decide
 * whether a message notification is needed, fetch client version info and broadcast the result,
 * test for a Chinese region, open the package installer, dismiss a stored error dialog, and turn
 * message types into localized text. requestQueryInfo and its callbacks share the static
 * refreshing flag. The static errorDialog is read and cleared only by dismissErrorDialog in this
 * class.
 */
package com.sybenix.video.constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import com.velravik.video.comm.constant.PushMsgType;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.ClientType;
import com.velravik.video.sdk.platform.entity.ClientUpdateInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetClientVersionInfoResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.pad.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ConfigManager {

	public static final boolean IS_TEST = false;
	
	public static final String ACTION_IMAGE_OPER = "com.velravik.video.action.IMAGE_OPER";
	public static final String ACTION_STOP_HEARTBEATSERVICE = "com.velravik.video.action.STOP_HEARTBEATSERVICE";
	public static final String ACTION_RESTART_HEARTBEATSERVICE = "com.velravik.video.action.RESTART_HEARTBEATSERVICE";
	public static final String ACTION_REQUEST_EXCEPTION = "com.velravik.video.action.REQUEST_EXCEPTION";
	public static final String ACTION_CHECK_QUERY_INFO = "com.velravik.video.action.CHECK_QUERY_INFO";
	public static final String ACTION_EXIT = "com.velravik.video.action.EXIT";
	public static final String ACTION_UPDATE_REGISTER_TIMER = "com.velravik.video.action.UPDATE_REGISTER_TIMER";
	public static final String ACTION_UPDATE_FIND_TIMER = "com.velravik.video.action.UPDATE_FIND_TIMER";
	public static final String ACTION_TO_LOGIN = "com.velravik.video.intent.action.LOGIN";
	public static final String ACTION_GOTO_DEVICE_MESSAGE = "com.velravik.video.action.GOTO_DEVICE_MESSAGE";
	public static final String ACTION_RECEIVE_SESSION_ERROR = "com.velravik.video.sdk.action.ACTION_SESSION_ERROR";
	public static final String ACTION_SESSION_KEY_INVALID = "com.velravik.video.action.SESSION_KEY_INVALID";
	/**
	 * Intent actions match by exact string equality, so senders and receivers must use this
	 * constant as written, including the repeated action segment.
	 */
	public static final String ACTION_RECEIVE_NEW_MESSAGE = "com.velravik.video.action.action.RECEIVE_NEW_MESSAGE";
	public static final String ACTION_ADD_NEW_MSG_MARK = "com.velravik.video.action.ADD_NEW_MSG_MARK";
	/**
	 * This value uses an underscore before "action" where most other actions use a dot, so a
	 * receiver matching by hand-typed text must copy it exactly.
	 */
	public static final String ACTION_REFRESH_NEW_MESSAGE = "com.velravik.video_action.REFRESH_NEW_MESSAGE";
	public static final String ACTION_CANCEL_NEW_MSG_MARK = "com.velravik.video.action.CANCEL_NEW_MSG_MARK";
	public static final String ACTION_UPDATE_FIND_TIMER_EMAIL = "com.velravik.video.action.UPDATE_FIND_TIMER_EMAIL";
	public static final String ACTION_UPDATE_REGISTER_TIMER_EMAIL = "com.velravik.video.action.UPDATE_REGISTER_TIMER_EMAIL";
	public static final String ACTION_UPDATE_REGISTER_TIMER_PHONE = "com.velravik.video.action.UPDATE_REGISTER_TIMER_PHONE";
	public static final String ACTION_UPDATE_FIND_TIMER_PHONE = "com.velravik.video.action.UPDATE_FIND_TIMER_PHONE";
	public static final String ACTION_MESSAGE_OPER = "com.velravik.video.action.MESSAGE_OPER";
	public static final String ACTION_ACCOUNT_LOGINED_OTHER = "com.velravik.video.action.ACCOUNT_LOGINED_OTHER";
	public static final String ACTION_UPDATE_DEV_THUMB = "com.velravik.video.ACTION_UPDATE_DEVICE_THUMB";
	public static final String ACTION_ROM_UPDATE_WAITING_TIME = "com.velravik.video.action.ROM_UPDATE_WAITING_TIME";
	public static final String ACTION_ROM_UPDATE_UPDATING_TIME = "com.velravik.video.action.ROM_UPDATE_UPDATING_TIME";
	public static final String ACTION_ROM_UPDATE_DOWNLOADING = "com.velravik.video.action.ROM_UPDATE_DOWNLOADING";
	public static final String ACTION_ROM_UPDATE_DOWNLOAD_PREPARING = "com.velravik.video.action.ROM_UPDATE_DOWNLOAD_PREPARING";
	public static final String ACTION_ROM_UPDATE_DOWNLOAD_COMPLETE = "com.velravik.video.action.ROM_UPDATE_DOWNLOAD_COMPLETE";
	public static final String ACTION_ROM_UPDATE_DOWNLOAD_FAILED = "com.velravik.video.action.ROM_UPDATE_DOWNLOAD_FAILED";
	public static final String ACTION_ROM_UPDATE_TRANS_TO_DEVICE_PROGRESS = "com.velravik.video.action.ROM_UPDATE_TRANS_TO_DEVICE_PROGRESS";
	public static final String ACTION_ROM_UPDATE_TRANS_TO_DEVICE_FAILED = "com.velravik.video.action.ROM_UPDATE_TRANS_TO_DEVICE_FAILED";
	public static final String ACTION_ROM_UPDATE_TRANS_TO_DEVICE_COMPLETE = "com.velravik.video.action.ROM_UPDATE_TRANS_TO_DEVICE_COMPLETE";

	public static final String EXTRA_SECOND = "com.velravik.video.extra.SECOND";
	public static final String EXTRA_MSG_TYPE = "com.velravik.video.extra.MSG_TYPE";
	public static final String EXTRA_CURRENT_SIZE = "com.velravik.video.extra.CURRENT_SIZE";
	public static final String EXTRA_TOTAL_SIZE = "com.velravik.video.extra.TOTAL_SIZE";
	public static final String EXTRA_REQUEST_CODE = "com.velravik.video.extra.REQUEST_CODE";
	public static final String EXTRA_CODE = "com.velravik.video.extra.CODE";
	public static final String EXTRA_CLIENT_INFO = "com.velravik.video.extra.CLIENT_INFO";
	public static final String EXTRA_NEED_LOAD_DATA = "com.velravik.video.extra.NEED_LOAD_DATA";
	public static final String EXTRA_SHOW_GUIDE_TYPE = "com.velravik.video.extra.SHOW_GUIDE_TYPE";
	public static final String EXTRA_DEVICE_NAME = "com.velravik.video.extra.DEVICE_NAME";
	public static final String EXTRA_HAS_INFO = "com.velravik.video.extra.HAS_INFO";
	public static final String EXTRA_DEVICE_USER_NAME = "com.velravik.video.extra.DEVICE_USER_NAME";
	public static final String EXTRA_FILE_PATH = "com.velravik.video.extra.FILE_PATH";
	public static final String EXTRA_OPER_CODE = "com.velravik.video.extra.IMAGE_OPER_CODE";
	public static final String EXTRA_DEVICE_ID = "com.velravik.video.extra.DEVICE_ID";
	public static final String EXTRA_ACCOUNT_NAME = "com.velravik.video.extra.ACCOUNT_NAME";
	public static final String EXTRA_ACCOUNT_INFO_TYPE = "com.velravik.video.extra.ACCOUNT_INFO_TYPE";
	/**
	 * This key joins "extra" and the name with an underscore rather than a dot, so it must be read
	 * back through this constant.
	 */
	public static final String EXTRA_DEVICE_ID_LIST = "com.velravik.video.extra_DEVICE_ID_LIST";
	public static final String EXTRA_REQUEST_EXCEPTION = "com.velravik.video.extra.REQUEST_EXCEPTION";
	public static final String EXTRA_ERRORCODE = "com.velravik.video.extra.ERRORCODE";
	/**
	 * Unlike the namespaced keys above, this extra key is the bare string "device_id".
	 */
	public static final String EXTRA_UPDATE_DEV_THUMB_DEV_ID = "device_id";
	public static final String EXTRA_ROM_VERSION = "com.velravik.video.extra.ROM_VERSION";
	public static final String EXTRA_WAITING_TIME = "com.velravik.video.extra.WAITING_TIME";
	public static final String EXTRA_UPDATING_TIME = "com.velravik.video.extra.UPDATING_TIME";
	public static final String EXTRA_UPDATING_TOTAL_TIME = "com.velravik.video.extra.UPDATING_TOTAL_TIME";
	
	public static final String TYPE_LOGIN_LOCAL = "com.velravik.video.LOCAL";
	public static final String TYPE_LOGIN_AUTHOR = "com.velravik.video.AUTHOR";
	public static final String TYPE_LOGIN_NONE = "com.velravik.video.NONE";
	public static final String TYPE_LOGIN_PUBLIC = "com.velravik.video.PUBLIC";
	
	public static final String FIELDS_BODY = "body";
	
	public static final int REQUEST_CODE_ADD_DEVICE = 1;
	
	/**
	 * Codes 10 to 23 each have their own case in the int overload of getMsgContentType, which maps
	 * each code to its own string resource.
	 */
	public static final int BODY_SENSOR = 10;
	public static final int SMOKE_SENSOR = 11;
	public static final int DOOR_SENSOR = 12;
	public static final int GLASS_BREAK = 13;
	public static final int COMBUSTIBLEGAS_EXCEEDED = 14;
	public static final int DOOR_BELL = 15;
	public static final int DEMOLITION = 16;
	public static final int LOW_BATTERY = 17;
	public static final int PASSWD_INCORRECT = 18;
	public static final int SOS = 19;
	public static final int WATERLOGGING = 20;
	public static final int DEV_OFFLINE = 21;
	public static final int DEV_ONLINE = 22;
	public static final int BATTERY_POWERED = 23;
	
	/**
	 * Codes 31 to 36 are mapped to text by getMsgContentType. DOOR_BELL_PUSH (51) has no case
	 * there, so it falls to the default and comes back as the text "51".
	 */
	public static final int SENSOR_DETECT = 31;
	public static final int VLOST = 32;
	public static final int VMASK = 33;
	public static final int DISKFULL = 34;
	public static final int DISKERR = 35;
	public static final int DISK_NO_FORMAT = 36;
	public static final int DOOR_BELL_PUSH = 51;
	
	
	/**
	 * getMsgContentType maps 99 to the system_msg text. isSystemMessage tests only 100 and 101, so
	 * it returns false for this code.
	 */
	public static final int SYSTEM_MSG = 99;
	
	public static final int GARAGE_DOOR_TOGGLE = 41;
	public static final int GARAGE_DOOR_CLOSE = 42;
	public static final int GARAGE_DOOR_OPEN = 43;
	
	/**
	 * Detection codes 1 to 4 share the int value space of getMsgContentType with the codes above
	 * and do not overlap them. REQUEST_CODE_ADD_DEVICE is also 1, but it is used in a separate
	 * context.
	 */
	public static final int MOVE_DETECT = 1;
	public static final int SOUND_DETECT = 2;
	public static final int INFRARED_DETECT = 3;
	public static final int OTHER = 4;
	
	
	/**
	 * Operation codes for recorded images, numbered from 0.
	 */
	public interface RecordImageOper {
		public static final int SET_FAVORITE = 0;
		public static final int UPLOAD = 1;
		public static final int RENAME = 2;
		public static final int DELETE = 3;
		public static final int SHARE = 4;
	}
	
	/**
	 * Operation codes for warning messages, numbered from 1.
	 */
	public interface WarningMsgOper {
		public static final int SEE_HISTORY_VIDEO = 1;
		public static final int SEE_VIDEO = 2;
		public static final int DELETE = 3;
		public static final int ALL_MSG = 4;
	}
	
	public interface MimeType {
		public static final String MP4 ="video/mp4";
	}
	
	/**
	 * These suffixes have no leading dot, unlike ConstantValue.Suffix, so callers must add the dot
	 * themselves when building a file name.
	 */
	public interface Suffix {
		public static final String MP4 = "mp4";
		public static final String DNAV = "dnav";
	}
	
	public interface CacheKey {
		/** 位置 */
		public static final String POSITION = "position";
		/** 列表 */
		public static final String LIST = "list";
	}
	
	/**
	 * Package-private and static, so the dialog outlives any single call. dismissErrorDialog sets
	 * it to null once it is dismissed or its owner activity is gone.
	 */
	static Dialog errorDialog ;
	
	/**
	 * Returns false only when the screen is on and the top activity of the front task is
	 * AlarmMessageActivity, since that screen already shows the alarm. In every other case it
	 * returns true, including when the task list is null or empty.
	 */
	public static boolean needSendNotifyForMsg(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PowerManager powermManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		// Asks for at most one task, the most recent one, whose topActivity is then compared by
		// class name.
		List<RunningTaskInfo> taskInfos = am.getRunningTasks(1);
		if(powermManager.isScreenOn()&&taskInfos!=null&&taskInfos.size()>0) {
			ComponentName cn=taskInfos.get(0).topActivity;
			if(AlarmMessageActivity.class.getName().equals(cn.getClassName())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Set before the request starts and cleared at the start of each of the three callbacks. A
	 * call made while a request is pending therefore returns at once and sends no second request.
	 */
	private static boolean refreshing = false;
	public static void requestQueryInfo(){
		
		if (refreshing) {
			return;
		}
		refreshing = true;
		
		// Declared final so the anonymous handler can capture it. The success path and the
		// command-failure path both broadcast this same action, one carrying EXTRA_CLIENT_INFO and
		// the other EXTRA_CODE, so a receiver tells them apart by which extra is present.
		final Intent intent = new Intent(ACTION_CHECK_QUERY_INFO);
		
		int lastVersion = 0;
	
		// The call passes the push token from the application object together with
		// ClientType.PHONE, and the result arrives asynchronously through one of the three handler
		// methods below.
		Session.getClientVersionInfo(
						lastVersion,
						VelravikApplication.mContext.getPushToken(),
						ClientType.PHONE,
						new PlatformResultHandler() {

							@Override
							public void onSuccess(PlatformResult result) {
								refreshing = false;
								
								// The cast assumes a successful result for this request is always
								// a GetClientVersionInfoResult, and it throws ClassCastException
								// otherwise.
								GetClientVersionInfoResult data = (GetClientVersionInfoResult) result;
								ClientUpdateInfo info = data.getClientUpdateInfo();
								intent.putExtra(EXTRA_CLIENT_INFO, info);
							
								VelravikApplication.mContext.sendBroadcast(intent);
							}

							@Override
							public void onCommandExecFailure(
									PlatformResult result,
									int errorCode) {
								refreshing = false;
								intent.putExtra(EXTRA_CODE, errorCode);
								VelravikApplication.mContext.sendBroadcast(intent);
							}

							@Override
							public void onOtherFailure(
									PlatformResult result, HttpException e) {
								// Transport-level failures broadcast a different action,
								// ACTION_REQUEST_EXCEPTION, with no extras. Listeners for
								// ACTION_CHECK_QUERY_INFO therefore receive nothing in this case.
								refreshing = false;
								
								VelravikApplication.mContext
								.sendBroadcast(new Intent(ACTION_REQUEST_EXCEPTION));
							}

						});
	}
	
	/**获取手机当前地区是否为中国
	 */
	public static boolean isChina(Context context){
		// 获取设备当前地区
		Locale locale = context.getResources().getConfiguration().locale;
		// 获取地区国家代码
		String country = locale.getCountry();
		// The comparison ignores case. For example, a zh_CN locale gives "CN" and returns true,
		// zh_TW gives "TW" and returns false, and a locale with no region gives an empty country
		// and returns false.
		if ("CN".equalsIgnoreCase(country)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**启动安装页面
	 */
	public static void startToInstallApp(Context context, File file) {
		Intent intent = new Intent();
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The data is a file URI and the MIME type is the Android package type, so the system
		// offers its package installer for the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**关闭错误提示dialog
	 * 
	 */
	@SuppressLint("NewApi")
	public static void dismissErrorDialog() {

		// Nothing happens unless a dialog is stored and currently showing, so a stored but hidden
		// dialog keeps its reference.
		if (errorDialog != null && errorDialog.isShowing()) {
			Activity activity = errorDialog.getOwnerActivity();
			// With no owner activity the dialog is not dismissed, only forgotten, so later calls
			// stop seeing it.
			if(activity==null) {
				errorDialog = null;
				return;
			}
			boolean canDismiss = false;

			// Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), which is why the
			// method suppresses NewApi. Older versions fall back to isFinishing. Dismissing a
			// dialog whose activity is gone can throw a window-related exception.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!activity.isFinishing()) {
					canDismiss = true;
				}
			} else {
				if (!activity.isDestroyed()) {
					canDismiss = true;
				}
			}

			// When the owner activity is finishing or destroyed, the reference is kept and the
			// dialog is left alone.
			if (canDismiss) {
				errorDialog.dismiss();
				errorDialog = null;
			}
		}

	}
	
	/**
	 * Maps push enum values to the "*_msg" string set, which differs from the "*_detect" strings
	 * used by the int overload. Any other value comes back as the value's own string form, and a
	 * null value comes back as "null".
	 */
	public static String getMsgContentType(Context context, PushMsgType msgType) {
		
		if(PushMsgType.MOTION.equals(msgType)) {
			return context.getString(R.string.move_msg);
		} else if(PushMsgType.SOUND.equals(msgType)) {
			return context.getString(R.string.sound_msg);
		} else if(PushMsgType.INFRARED.equals(msgType)) {
			return context.getString(R.string.infrared_msg);
		} else if(PushMsgType.SYSTEM.equals(msgType)) {
			return context.getString(R.string.system_msg);
		} else if(PushMsgType.OTHER.equals(msgType)) {
			return context.getString(R.string.other_msg);
		} else {
			return String.valueOf(msgType);
		}
		
	}
	
	/**
	 * Resolves a numeric type code to a localized label. For example, 14 returns the
	 * combustiblegas_exceeded string and 2 returns sound_detect. A code with no case, such as 51
	 * or 100, returns its decimal text, for example "51".
	 */
	public static String getMsgContentType(Context context, int msgType) {
		switch (msgType) {
		case MOVE_DETECT:
			return context.getString(R.string.move_detect);
		case SOUND_DETECT:
			return context.getString(R.string.sound_detect);
		case INFRARED_DETECT:
			return context.getString(R.string.infrared_detect);
		case OTHER:
			return context.getString(R.string.other);
			
		case SYSTEM_MSG:
			return context.getString(R.string.system_msg);
			
		case BODY_SENSOR:
			return context.getString(R.string.body_sensor);
		case SMOKE_SENSOR:
			return context.getString(R.string.smoke_sensor);
		case DOOR_SENSOR:
			return context.getString(R.string.door_sensor);
		case GLASS_BREAK:
			return context.getString(R.string.glass_break);
		case COMBUSTIBLEGAS_EXCEEDED:
			return context.getString(R.string.combustiblegas_exceeded);
		case DOOR_BELL:
			return context.getString(R.string.door_bell);
		case DEMOLITION:
			return context.getString(R.string.demolition);
		case LOW_BATTERY:
			return context.getString(R.string.low_battery);
		case PASSWD_INCORRECT:
			return context.getString(R.string.passwd_incorrect);
		case SOS:
			return context.getString(R.string.sos);
		case WATERLOGGING:
			return context.getString(R.string.waterlogging);
		case DEV_OFFLINE:
			return context.getString(R.string.dev_offline);
		case DEV_ONLINE:
			return context.getString(R.string.dev_online);
		case BATTERY_POWERED:
			return context.getString(R.string.battery_powered);
			
		case SENSOR_DETECT:
			return context.getString(R.string.sensor_detect);
		case VLOST:
			return context.getString(R.string.vlost);
		case VMASK:
			return context.getString(R.string.vmask);
		case DISKFULL:
			return context.getString(R.string.diskfull);
		case DISKERR:
			return context.getString(R.string.diskerr);
		case DISK_NO_FORMAT:
			return context.getString(R.string.disk_no_format);
			
		case GARAGE_DOOR_TOGGLE:
			return context.getString(R.string.garage_door_toggle);
		case GARAGE_DOOR_CLOSE:
			return context.getString(R.string.garage_door_close);
		case GARAGE_DOOR_OPEN:
			return context.getString(R.string.garage_door_open);
		
		default:
			return String.valueOf(msgType);
		}
	}
	
	/**
	 * Only codes 100 and 101 count as system messages here. SYSTEM_MSG (99) is not among them.
	 */
	public static boolean isSystemMessage(int msgType){
		return msgType == 100 
				|| msgType == 101;
	}
}
