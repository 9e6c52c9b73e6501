package com.sybenix.video.account.engine;

import android.content.Context;
import android.content.Intent;

import com.sybenix.video.account.activities.LoginActivity;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

/**
 * The signed-in account's calls to the platform.
 */
public class AccountService {

    /**
     * The main screen that sign-in leads to. It is started by name: it is built from nearly every
     * other part of the app, and sign-in has to run before it.
     */
    public static final String MAIN_SCREEN = "com.sybenix.video.pad.FourSplitVideoActivity1";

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

    /** Opens the main screen in place of every open screen. */
    public static void startMainScreen(Context context) {
        startInPlaceOfAll(context, new Intent().setClassName(context, MAIN_SCREEN));
    }

    private static void startInPlaceOfAll(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
