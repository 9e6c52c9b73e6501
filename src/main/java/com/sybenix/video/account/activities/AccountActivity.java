/*
 * Shows a read-only profile for the account named in the intent extra "account": its nickname, its
 * account name and its header image. The nickname comes from Session.getUserInfo and falls back to
 * the account name when the alias is empty. If a photo URL is returned, a LoadHttpBitmapThread is
 * started. The activity registers with EventBus in onCreate and unregisters in onDestroy, and any
 * LoadHttpBitmapThread event it receives redraws the header from the local file path. resumeData
 * must run before initViews, because both rows and the user-info request use mAccount.
 */
package com.sybenix.video.account.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravik.common.utils.bitmap.AsyncTask;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.BitmapUtil;
import com.sybenix.video.util.LoadHttpBitmapThread;
import com.sybenix.video.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AccountActivity extends BaseToolbarActivity {
    private CircleImageView mHeader;
    private String mAccount;
    private TextView nicknameValue;
    private AccountService as;

    /**
     * EventBus delivers LoadHttpBitmapThread events here on the main thread. Every such event
     * reloads the header, whichever account the download was for.
     */
    public void onEventMainThread(LoadHttpBitmapThread thead) {
        setHeaderView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account2);
        EventBus.getDefault().register(this);
        as = AccountService.getAccountService(this);
        setTitlebar();
        // Must precede initViews, which reads mAccount for the request and for the account row.
        resumeData();
        initViews();
    }

    private void resumeData() {
        mAccount = getCurrentIntent().getStringExtra("account");
    }

    private void setNickname() {
        Session.getUserInfo(0, mAccount, new BaseSuccessResultHandler(AccountActivity.this, new BaseSuccessResultHandler.onSuccessHander() {
            private String photoUrl;

            @Override
            public void handle(final PlatformResult ret) {
                // An empty alias falls back to the account name, so the nickname row is never
                // blank after a successful reply.
                nicknameValue.setText(TextUtils.isEmpty(((GetUserInfoResult) ret).getUserInfo().getAlias()) ? mAccount : ((GetUserInfoResult) ret).getUserInfo().getAlias());

                photoUrl = ((GetUserInfoResult) ret).getUserInfo().getPhotoUrl();
                if (!TextUtils.isEmpty(photoUrl)) {
                    // The download runs off the UI thread; the header is redrawn when a
                    // LoadHttpBitmapThread event reaches onEventMainThread.
                    AsyncTask.execute(new LoadHttpBitmapThread(photoUrl, mAccount));
                }
            }
        }));
    }

    private void initViews() {
        ViewGroup nicknamelayout = (ViewGroup) findViewById(R.id.nickname);
        // These rows have no click listener, so their right-hand indicator is hidden.
        nicknamelayout.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        TextView nicknameTitle = (TextView) nicknamelayout
                .findViewById(com.velravik.cloud.R.id.title);
        nicknameValue = (TextView) nicknamelayout.findViewById(R.id.value);
        nicknameTitle.setText(R.string.account_nickname);
        setNickname();

        ViewGroup accountlayout = (ViewGroup) findViewById(R.id.account);
        accountlayout.findViewById(android.support.design.R.id.right).setVisibility(View.INVISIBLE);
        TextView accountTitle = (TextView) accountlayout
                .findViewById(com.velravik.cloud.R.id.title);
        TextView accountValue = (TextView) accountlayout.findViewById(R.id.value);
        accountTitle.setText(R.string.nav_item_account);
        accountValue.setText(mAccount);
    }

    @Override
    public void setHeaderView() {
        // The header view is looked up on each call. It shows the saved file for mAccount if one
        // exists, and the default drawable otherwise.
        mHeader = (CircleImageView) findViewById(R.id.header);
        String file = as.getLocalHeaderPath(mAccount);
        if (new File(file).exists()) {
            mHeader.setImageBitmap(BitmapUtil.getSmallBitmap(file));
        } else {
            mHeader.setImageResource(R.drawable.default_header);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
