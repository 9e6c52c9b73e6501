/*
 * Gives each screen one progress dialog that can't be cancelled, made on first use and reused for
 * every message.
 */
package com.velravik.localfile;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the local file screens: a progress dialog for long work.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgDialog;

    public void showProgDialog(String message) {
        // Made only once; later calls only change the message and show it again.
        if (mProgDialog == null) {
            mProgDialog = new ProgressDialog(this);
            mProgDialog.setCancelable(false);
        }
        mProgDialog.setMessage(message);
        mProgDialog.show();
    }

    public void dismissProgDialog() {
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.dismiss();
        }
    }
}
