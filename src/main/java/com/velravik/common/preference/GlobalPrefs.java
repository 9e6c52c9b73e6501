/*
 * Stores app-wide settings and account details as key/value pairs through BasePrefs, under the
 * module name "global". Most methods are thin put/get/remove wrappers around a fixed key string.
 * Per-user and per-device keys are built by concatenating the name or device id with a suffix or
 * prefix. Two accessor families appear, the Global ones and the plain ones, and every getter here
 * pairs with a putter that uses the same family and key. Some values come with defaults when
 * unset, such as "admin" for device credentials, tab 1, auto-play 2 and brightness 127.
 */
package com.velravik.common.preference;

import android.content.Context;
import android.text.TextUtils;

import com.velravik.common.entity.DeviceAuthInfo;
import com.velravik.common.utils.PatternMatchUtil;

public class GlobalPrefs extends BasePrefs {

    /**
     * Created lazily without a lock or volatile; the Context passed on the first call is the one
     * the shared instance keeps.
     */
    private static GlobalPrefs mInstance;

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static GlobalPrefs getPreferences(Context context) {
        if (mInstance == null) {
            mInstance = new GlobalPrefs(context);
        }
        return mInstance;
    }

    /**
     * Public, so callers can also build separate instances outside the shared one.
     */
    public GlobalPrefs(Context context) {
        super(context);
    }

    @Override
    protected String getModuleName() {
        // Module name handed to the base class; "global" is its value here.
        return "global";
    }

    /**
     * 上次登录的账号 ，邮箱登录
     */
    public void putHistoryAccountName(String name) {
        // Same key as putHistoryAccountNameEmail, so both pairs of methods read and write one
        // value.
        putGlobalString("history_account_names_email", name);
    }

    public String getHistoryAccountName() {
        return getGlobalString("history_account_names_email");
    }

    /**
     * 上次登录的账号对应的密码
     */
    public void putAccountPwd(String accountName, String password) {
        // Key is the account name plus "_pwd", e.g. account "abc" gives "abc_pwd"; a null name
        // gives "null_pwd" through string concatenation.
        putGlobalString(accountName + "_pwd", password);
    }

    public String getAccountPwd(String accountName) {
        return getGlobalString(accountName + "_pwd");
    }

    public void removeAccountPwd(String accountName) {
        removeGlobalString(accountName + "_pwd");
    }

    public void putAccountPwdStatus(String accountName, boolean status) {
        // The suffix "_pwd_status" keeps this flag apart from the password stored under "_pwd".
        putGlobalBoolean(accountName + "_pwd_status", status);
    }

    public boolean getAccountPwdStatus(String accountName) {
        return getGlobalBoolean(accountName + "_pwd_status", false);
    }

    public void removeAccountPwdStatus(String accountName) {
        removeGlobalBoolean(accountName + "_pwd_status");
    }

    public void putVideoUseStatus(String username, boolean status) {
        // Per-user usage flags read false until set; the remove methods bring them back to that
        // default.
        putGlobalBoolean(username + "_video_used", status);
    }

    public boolean getVideoUseStatus(String username) {
        return getGlobalBoolean(username + "_video_used", false);
    }

    public void removeVideoUsedStatus(String username) {
        removeGlobalBoolean(username + "_video_used");
    }

    public void putRecordUseStatus(String username, boolean status) {
        putGlobalBoolean(username + "_record_used", status);
    }

    public boolean getRecordUseStatus(String username) {
        return getGlobalBoolean(username + "_record_used", false);
    }

    public void removeRecordUsedStatus(String username) {
        removeGlobalBoolean(username + "_record_used");
    }

    public void putAddDeviceUsedStatus(String username, boolean status) {
        putGlobalBoolean(username + "_add_device_used", status);
    }

    public boolean getAddDeviceUseStatus(String username) {
        return getGlobalBoolean(username + "_add_device_used", false);
    }

    public void removeAddDeviceUsedStatus(String username) {
        removeGlobalBoolean(username + "_add_device_used");
    }

    public void putWatchVideoUsedStatus(String username, boolean status) {
        putGlobalBoolean(username + "_watch_video_used", status);
    }

    public boolean getWacthVideoUsedStatus(String username) {
        return getGlobalBoolean(username + "_watch_video_used", false);
    }

    public void removeWatchVideoUsedStatus(String username) {
        removeGlobalBoolean(username + "_watch_video_used");
    }

    /**
     * 上次登录的账号，邮箱登录
     */
    public void putHistoryAccountNameEmail(String name) {
        putGlobalString("history_account_names_email", name);
    }

    public String getHistoryAccountNameEmail() {
        return getGlobalString("history_account_names_email");
    }

    /**
     * 上次登录的账号，手机登录
     */
    public void putHistoryAccountNamePhone(String name) {
        putGlobalString("history_account_names_phone", name);
    }

    public String getHistoryAccountNamePhone() {
        return getGlobalString("history_account_names_phone");
    }

    /**
     * 记录上次注册的账号，注册成功标志 ，邮箱登录
     */
    public void putRegisterSuccessFlagEmail(boolean registerSuccessFlag) {
        putGlobalBoolean("registe_success_flag_email", registerSuccessFlag);
    }

    public boolean getRegisterSuccessFlagEmail() {
        // No default is passed here, unlike the find-password flags, which pass false explicitly.
        return getGlobalBoolean("registe_success_flag_email");
    }

    /**
     * 记录上次注册的账号，注册成功标志 ，手机登录
     */
    public void putRegisterSuccessFlagPhone(boolean registerSuccessFlag) {
        putGlobalBoolean("registe_success_flag_phone", registerSuccessFlag);
    }

    public boolean getRegisterSuccessFlagPhone() {
        return getGlobalBoolean("registe_success_flag_phone");
    }

    /**
     * 记录上次注册的账号，注册成功，自动填充用户账号 邮箱登录
     */
    public void putRegisterAccEmail(String accname) {
        putGlobalString("registe_username_email", accname);
    }

    public String getRegisterAccEmail() {
        // Returns an empty string rather than null when unset, so callers can fill a text field
        // directly.
        return getGlobalString("registe_username_email", "");
    }

    /**
     * 记录上次注册的账号，注册成功，自动填充用户账号 手机登录
     */
    public void putRegisterAccPhone(String accname) {
        putGlobalString("registe_username_phone", accname);
    }

    public String getRegisterAccPhone() {
        return getGlobalString("registe_username_phone", "");
    }

    public void putRegisterPassWordPhone(String password) {
        putGlobalString("registe_password_phone", password);
    }

    public String getRegisterPassWordPhone() {
        return getGlobalString("registe_password_phone", "");
    }

    public void putRegisterPassWordEmail(String password) {
        putGlobalString("registe_password_email", password);
    }

    public String getRegisterPassWordEmail() {
        return getGlobalString("registe_password_email", "");
    }

    /**
     * 记录上次找回密码，请求成功标志 ，邮箱登录
     */
    public void putFindPasswordSuccessFlagEmail(boolean registerSuccessFlag) {
        putGlobalBoolean("findpassword_success_flag_email", registerSuccessFlag);
    }

    public boolean getFindPasswordSuccessFlagEmail() {
        return getGlobalBoolean("findpassword_success_flag_email", false);
    }

    /**
     * 记录上次找回密码，请求成功标志 ，手机登录
     */
    public void putFindPasswordSuccessFlagPhone(boolean registerSuccessFlag) {
        putGlobalBoolean("findpassword_success_flag_phone", registerSuccessFlag);
    }

    public boolean getFindPasswordSuccessFlagPhone() {
        return getGlobalBoolean("findpassword_success_flag_phone", false);
    }

    /**
     * 记录上次找回密码，自动填充用户账号 邮箱
     */
    public void putFindPasswordAccEmail(String accname) {
        putGlobalString("findpassword_username_email", accname);
    }

    public String getFindPasswordAccEmail() {
        return getGlobalString("findpassword_username_email", "");
    }

    /**
     * 记录上次找回密码，自动填充用户账号 手机
     */
    public void putFindPasswordAccPhone(String accname) {
        putGlobalString("findpassword_username_phone", accname);
    }

    public String getFindPasswordAccPhone() {
        return getGlobalString("findpassword_username_phone", "");
    }

    /**
     * 记录本次停留在哪个tab
     */
    public void putCurrentFragmentTab(int current) {
        putGlobalInt("last_fragment_tab", current);
    }

    public int getCurrentFragmentTab() {
        // Tab 1 is returned when no tab has ever been stored.
        return getGlobalInt("last_fragment_tab", 1);
    }

    /**
     * 记录上次登录账号手机或者邮箱
     */
    public void putLastLoginAccountName(String accountName) {
        // A name for which PatternMatchUtil.isNumber(name, 11) holds goes to the phone key;
        // otherwise, if isEmailAddress holds, it goes to the email key; otherwise neither is
        // written.
        if (PatternMatchUtil.isNumber(accountName, 11)) {
            putGlobalString("last_login_account_name_phone", accountName);
        } else if (PatternMatchUtil.isEmailAddress(accountName)) {
            putGlobalString("last_login_account_name_email", accountName);
        }
        // The generic key is written in every case, even when the name matched neither check.
        putGlobalString("last_login_account_name", accountName);
    }

    public String getLastLoginAccountNamePhone() {
        return getGlobalString("last_login_account_name_phone");
    }

    public String getLastLoginAccountNameEmail() {
        return getGlobalString("last_login_account_name_email");
    }

    public String getLastLoginAccountName() {
        return getGlobalString("last_login_account_name");
    }

    // 临时保存登录账号名称
    public void putTempLoginAccName(String accname) {
        putGlobalString("temp_login_acc_name", accname);
    }

    public String getTempLoginAccName() {
        return getGlobalString("temp_login_acc_name");
    }

    // login_first_time 第一次登陆，显示指引
    public void putLoginShowIntro(boolean login_first) {
        putGlobalBoolean("login_first_time", login_first);
    }

    public boolean getLoginShowIntro() {
        return getGlobalBoolean("login_first_time");
    }

    public String getSessionKey() {
        // Uses the plain accessor rather than the Global one; removeAccountInfo clears this key
        // too.
        return getString("login_account_session_key");
    }

    public void putSessionKey(String sSessionKey) {
        putString("login_account_session_key", sSessionKey);
    }

    public void removeSessionKey() {
        removeString("login_account_session_key");
    }


    public void putSetNetWork(boolean wifi) {
        putBoolean("set_net_work", wifi);
    }

    public boolean getSetNetWork() {
        return getBoolean("set_net_work");
    }

    // 视频自动播放设置，默认值为2
    public void putAutoPlay(int auto) {
        // The key "net_work" holds the auto-play setting and is separate from "set_net_work" used
        // by putSetNetWork; 2 is returned when unset.
        putInt("net_work", auto);
    }

    public int getAutoPlay() {
        return getInt("net_work", 2);
    }

    // 首页默认显示界面
    public void putHomeDefault(int home) {
        putInt("home_default", home);
    }

    public int getHomeDefault() {
        // No default is passed, so an unset value comes from the base getInt.
        return getInt("home_default");
    }

    // 首页顶置显示的设备deviceId
    public void putHomeTopDevice(String top_device) {
        putString("top_device", top_device);
    }

    public String getHomeTopDevice() {
        return getString("top_device");
    }

    public void putCurrentAccName(String name) {
        putString("login_account_name", name);
    }

    public String getCurrentAccName() {
        return getString("login_account_name");
    }

    public void putCurrentAccPwd(String pwd) {
        putString("login_account_pwd", pwd);
    }

    public String getCurrentAccPwd() {
        return getString("login_account_pwd");
    }

    public void putCurrentAccLikeName(String likename) {
        putString("login_account_like_name", likename);
    }

    public String getCurrentAccLikeName() {
        return getString("login_account_like_name");
    }

    public void putCurrentAccSignature(String signature) {
        putString("login_account_signature", signature);
    }

    public String getCurrentAccSignature() {
        return getString("login_account_signature");
    }

    public void putCurrentAccPhotoUrl(String photoUrl) {
        putString("login_account_photo_url", photoUrl);
    }

    public String getCurrentAccPhotoUrl() {
        return getString("login_account_photo_url");
    }

    public void removeAccountInfo() {
        // Clears only plain current-account keys; Global keys such as saved passwords, last login
        // names and registration data stay in place.
        removeString("login_account_name");
        removeString("login_account_pwd");
        removeString("login_account_like_name");
        removeString("login_account_signature");
        removeString("login_account_photo_url");
        removeString("login_account_session_key");
        removeString("login_account_user_id");
        removeInt("login_account_type");
        removeSessionKey();
    }

    // 设备账号密码
    public void putDeviceAuthInfo(String deviceId, String username, String password) {
        // The device id is appended without a separator, e.g. id "D1" gives
        // "device_account_nameD1" and "device_account_pwdD1".
        putString("device_account_name" + deviceId, username);
        putString("device_account_pwd" + deviceId, password);
    }

    public DeviceAuthInfo getDeviceAuthInfo(String deviceId) {
        // A device never stored returns "admin"/"admin", so null comes back only when a stored
        // name or password is null or empty.
        String username = getString("device_account_name" + deviceId, "admin");
        String password = getString("device_account_pwd" + deviceId, "admin");
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            // 用户名或者密码为空，则返回空对象
            return null;
        }
        // 返回组装好的deviceauthinfo
        return new DeviceAuthInfo(deviceId, username, password);
    }

    public void removeDeviceAuthInfo(String deviceId) {
        removeString("device_account_name" + deviceId);
        removeString("device_account_pwd" + deviceId);
    }

    // 屏幕亮度模式
    public void putScreenMode(int mode) {
        putInt("pre_screen_light_mode", mode);
    }

    public int getScreenMode() {
        // Mode 1 is returned when no mode has been stored.
        return getInt("pre_screen_light_mode", 1);
    }

    /**
     * 屏幕亮度值
     */
    public void putScreenLightValue(int value) {
        putInt("pre_screen_light_value", value);
    }

    public int getScreenLightValue() {
        // 127 is returned when no brightness value has been stored.
        return getInt("pre_screen_light_value", 127);
    }

    public void putPreviousChannel(int value) {
        // Stored under "previous_channel", separate from "previous_current_channel" used for the
        // current channel; both read 0 when unset.
        putInt("previous_channel", value);
    }

    public int getPreviousChannel() {
        return getInt("previous_channel", 0);
    }

    public void putCurrentChannel(int value) {
        putInt("previous_current_channel", value);
    }

    public int getCurrentChannel() {
        return getInt("previous_current_channel", 0);
    }

    // 记录上次登录账号
    public String getLoginAccount() {
        // "local_login" is a separate key from "last_login_account_name", so the two last-account
        // records do not share a value.
        return getGlobalString("local_login");
    }

    public void putLoginAccount(String localAcc) {
        putGlobalString("local_login", localAcc);
    }

    public void removeLoginAccount() {
        removeGlobalString("local_login");
    }

    // 登录状态
    public void putLoginStatusValue(String value) {
        // Status is kept as a string under a Global key.
        putGlobalString("login_status", value);
    }

    public String getLoginStatusValue() {
        return getGlobalString("login_status");
    }

    /**
     * 注册账号
     **/
    public void putRegisterLastAccPhone(String accname) {
        // Separate from the "registe_username_*" keys used for auto-filling after registration.
        putGlobalString("last_register_account_name_phone", accname);
    }

    public String getRegisterLastAccPhone() {
        return getGlobalString("last_register_account_name_phone");
    }

    public void putRegisterLastAccEmail(String accname) {
        putGlobalString("last_register_account_name_email", accname);
    }

    public String getRegisterLastAccEmail() {
        return getGlobalString("last_register_account_name_email");
    }

    /**
     * 找回密码
     **/
    public void putForgetLastAccPhone(String accname) {
        // Separate from the "findpassword_username_*" keys used for auto-filling after password
        // recovery.
        putGlobalString("last_forget_account_name_phone", accname);
    }

    public String getForgetLastAccPhone() {
        return getGlobalString("last_forget_account_name_phone");
    }

    public void putForgetLastAccEmail(String accname) {
        putGlobalString("last_forget_account_name_email", accname);
    }

    public String getForgetLastAccEmail() {
        return getGlobalString("last_forget_account_name_email");
    }
}
