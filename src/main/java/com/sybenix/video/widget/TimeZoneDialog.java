/*
 * Wraps a single-choice AlertDialog over the time_area string array. The constructor prepares the
 * builder; each tap stores the chosen index in mSelected, and the positive button hands control to
 * the caller's listener, which can then read getZone(). show() builds a new AlertDialog from the
 * same builder on every call.
 */
package com.sybenix.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sybenix.video.pad.R;

public class TimeZoneDialog {

    private Context mContext;
    private DialogInterface.OnClickListener mOnPositiveClickListener;
    private AlertDialog.Builder mBuilder;
    private AlertDialog mTimeZoneDialog;
    private int mSelected;

    public TimeZoneDialog(Context context, DialogInterface.OnClickListener onPositiveClickListener) {
        mContext = context;
        mOnPositiveClickListener = onPositiveClickListener;
        createBuilder();
    }

    public String getZone(){
        // Returns the part of the chosen entry before its first U+3000 ideographic space; for
        // index 0, the item preselected when the dialog opens, it returns an empty string.
        return mSelected > 0 ? mContext.getResources().getStringArray(R.array.time_area)[mSelected].split("\u3000")[0] : "";
    }

    public TimeZoneDialog createBuilder() {
        mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(R.string.set_time_zone);
        mBuilder.setSingleChoiceItems(R.array.time_area, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelected = which;
            }
        });
        // The caller's listener receives the dialog and the button id, not the selected index.
        mBuilder.setPositiveButton(R.string.settings, mOnPositiveClickListener);
        mBuilder.setNegativeButton(android.R.string.cancel, null);
        return this;
    }

    public void show() {
        mTimeZoneDialog = mBuilder.create();
        mTimeZoneDialog.show();
    }
}
