/*
 * Gives header screens the account service, created in onCreate, and a portrait picker.
 * setHeaderOnClickListener starts the system content picker; onActivityResult copies the chosen
 * image into the account's local header file, then calls setHeaderView so the subclass redraws the
 * header. Subclasses supply setHeaderView, which also runs on every resume. The dialog helpers
 * build a two-button dialog but do not show it.
 */
package com.sybenix.video.droidfu.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sybenix.video.account.engine.AccountService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens with a header: the account service, the header image, and yes/no dialogs.
 * {@link #setHeaderView()} is called each time the screen comes to the front.
 */
public abstract class BaseHeaderActivity extends BetterDefaultActivity implements View.OnClickListener {

    /**
     * Request code that ties the picker's result back to onActivityResult; results for other
     * requests pass through untouched.
     */
    private static final int REQUEST_PICK_HEADER = 0x4e1;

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

    /** A tap on the header picks a picture from the phone, which becomes the account's portrait. */
    public void setHeaderOnClickListener(ImageView header) {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_HEADER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a content URI is handled; a cancel or an empty
        // result leaves the existing portrait file alone.
        if (requestCode == REQUEST_PICK_HEADER && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Relies on as, which onCreate set.
            File portrait = new File(as.getLocalHeaderPath());
            // Both streams close through try-with-resources; the copy moves 8 KB chunks until read
            // returns -1, so the image is never held in memory whole.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(portrait)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // A failed copy removes the partial file, so no truncated image is left as the
                // portrait.
                portrait.delete();
            }
            // Runs after both success and failure, so the header shows either the new picture or
            // whatever remains after the delete.
            setHeaderView();
        }
    }

    public AlertDialog newYesNoDialog(int titleRes, int msgRes, int okRes, int cancelRes,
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
        // Uses the platform's OK and Cancel strings as the button labels.
        return newYesNoDialog(titleRes, msgRes, android.R.string.ok, android.R.string.cancel, ok, cancel);
    }
}
