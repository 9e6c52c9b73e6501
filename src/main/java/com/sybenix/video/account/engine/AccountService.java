package com.sybenix.video.account.engine;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.pad.FourSplitVideoActivity1;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.QuietResultHandler;
import com.sybenix.video.util.ServiceUtils;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.constant.VerifyType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

/**
 * The signed-in account's calls to the platform.
 */
public class AccountService {

    /** The main screen that sign-in leads to. */
    public static final String MAIN_SCREEN = FourSplitVideoActivity1.class.getName();

    private static AccountService sInstance;

    private final Context mContext;

    private AccountService(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AccountService getAccountService(Context context) {
        if (sInstance == null) {
            sInstance = new AccountService(context);
        }
        return sInstance;
    }

    /**
     * Signs in. On success the account becomes the current one and is remembered with its
     * password, and the sign-out mark is cleared, before the handler hears of it.
     */
    public void login(final String account, final String password, final PlatformResultHandler handler) {
        Session.getSession().login(0, account, password, new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                GlobalPrefs prefs = GlobalPrefs.getPreferences(mContext);
                prefs.putCurrentAccName(account);
                prefs.putCurrentAccPwd(password);
                prefs.putLastLoginAccountName(account);
                prefs.putAccountPwd(account, password);
                prefs.putBoolean("hasLogout", false);
                handler.onSuccess(result);
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                handler.onCommandExecFailure(result, errorCode);
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                handler.onOtherFailure(result, e);
            }
        });
    }

    /** Signs in again with the remembered account; then the main screen, or sign-in if that fails. */
    public void autoLogin() {
        GlobalPrefs prefs = GlobalPrefs.getPreferences(mContext);
        String account = prefs.getLastLoginAccountName();
        login(account, prefs.getAccountPwd(account), new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                startMainScreen(mContext);
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
                startInPlaceOfAll(mContext, new Intent(mContext, LoginActivity.class));
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException e) {
                startInPlaceOfAll(mContext, new Intent(mContext, LoginActivity.class));
            }
        });
    }

    /** Has the platform send a code for registering the account (an e-mail address or phone number). */
    public void getRegistVerificationCode(String user, UserType userType, BaseSuccessResultHandler.onSuccessHander handler) {
        getRegistVerificationCode(user, userType, "", handler);
    }

    /** The same, for a phone number with its country's phone code. */
    public void getRegistVerificationCode(String user, UserType userType, String phoneCode,
                                          BaseSuccessResultHandler.onSuccessHander handler) {
        Session.getVerificationCode((short) 0, user, phoneCode, userType, VerifyType.USER_REGIST_VERIFY,
                new BaseSuccessResultHandler(mContext, handler));
    }

    /** Has the platform send a code for finding the password of an e-mail account. */
    public void getForgotEmailVerificationCode(String user, BaseSuccessResultHandler.onSuccessHander handler) {
        Session.getVerificationCode((short) 0, user, "", UserType.EMAIL, VerifyType.USER_FIND_PWD_VERIFY,
                new BaseSuccessResultHandler(mContext, handler));
    }

    /** Has the platform send a code for finding the password of a phone account. */
    public void getForgotPhoneVerificationCode(String user, String phoneCode,
                                               BaseSuccessResultHandler.onSuccessHander handler) {
        Session.getVerificationCode((short) 0, user, phoneCode, UserType.PHONE, VerifyType.USER_FIND_PWD_VERIFY,
                new BaseSuccessResultHandler(mContext, handler));
    }

    /** The signed-in account's profile ({@link com.velravik.video.sdk.platform.result.GetUserInfoResult}). */
    public void getAccountDetail(BaseSuccessResultHandler.onSuccessHander handler) {
        Session.getUserInfo(0, GlobalPrefs.getPreferences(mContext).getCurrentAccName(),
                new BaseSuccessResultHandler(mContext, handler));
    }

    public void modifyNickname(String nickname, BaseSuccessResultHandler.onSuccessHander handler) {
        Session.getSession().modifyUserAlias(0, nickname, new BaseSuccessResultHandler(mContext, handler));
    }

    /** The countries and phone codes that the platform knows ({@link com.velravik.video.sdk.platform.result.GetCountryCodesResult}). */
    public void getCountryCode(BaseSuccessResultHandler.onSuccessHander handler) {
        Session.getCountryCodes(0, new BaseSuccessResultHandler(mContext, handler));
    }

    /** Where the current account's portrait is kept. */
    public String getLocalHeaderPath() {
        return getLocalHeaderPath(GlobalPrefs.getPreferences(mContext).getCurrentAccName());
    }

    /** Where the account's portrait is kept: its name plus ".jpg" in its portrait folder. */
    public String getLocalHeaderPath(String account) {
        return new File(FileUtils.getAccountNamePortrait(account), account + ".jpg").getAbsolutePath();
    }

    /**
     * Signs out: the platform session ends, the app drops the account's state and closes its
     * screens, the sign-out is remembered (no auto sign-in at the next start), and sign-in opens.
     */
    public void logout() {
        Session.getSession().logout(0, new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
            }
        });
        GlobalPrefs.getPreferences(mContext).putBoolean("hasLogout", true);
        VelravikApplication.mContext.onClose();
        startInPlaceOfAll(mContext, new Intent(mContext, LoginActivity.class));
    }

    /**
     * Loads the account's devices, which the main screen reads as it opens, then opens it in place
     * of every open screen; it opens too when the list can't be had.
     */
    public static void startMainScreen(final Context context) {
        ServiceUtils.updateDeviceList(context, new Runnable() {
            @Override
            public void run() {
                startInPlaceOfAll(context, new Intent().setClassName(context, MAIN_SCREEN));
            }
        });
    }

    private static void startInPlaceOfAll(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
