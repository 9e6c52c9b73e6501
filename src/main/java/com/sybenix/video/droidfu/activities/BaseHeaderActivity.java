package com.sybenix.video.droidfu.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sybenix.video.account.engine.AccountService;

/**
 * Base of the screens with a header: the account service, the header image, and yes/no dialogs.
 * {@link #setHeaderView()} is called each time the screen comes to the front.
 */
public abstract class BaseHeaderActivity extends BetterDefaultActivity implements View.OnClickListener {

    protected AccountService as;
    protected ImageView headerView;

    public abstract void setHeaderView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        as = AccountService.getAccountService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderView();
    }

    @Override
    public void onClick(View v) {
    }

    public Dialog newYesNoDialog(int titleRes, int msgRes, int okRes, int cancelRes,
                                 DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setPositiveButton(okRes, ok)
                .setNegativeButton(cancelRes, cancel)
                .create();
    }

    public Dialog newYesNoDialog(int titleRes, int msgRes, DialogInterface.OnClickListener ok,
                                 DialogInterface.OnClickListener cancel) {
        return newYesNoDialog(titleRes, msgRes, android.R.string.ok, android.R.string.cancel, ok, cancel);
    }
}
