/*
 * Shows a dialog where the user picks how a device is shared (no sharing, or private sharing to an
 * account typed into a field) and sends the matching request through the SDK session, with itself
 * as the result handler. create() builds the dialog and must run before show(), dismiss() or
 * isShowing(). Each request carries a number from 1 to 4 that onSuccess uses to decide what
 * follows: 1 (drop public sharing) chains request 2 (add the private share), while 2 to 4 close
 * the dialog, record the new type both here and on the application's device object, and show a
 * toast. Failures and cancellation are passed to the optional OnFailureListener.
 */
package com.sybenix.video.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ErrorCode;
import com.sybenix.video.util.StringUtils;

public class ShareDialog implements View.OnClickListener, PlatformResultHandler {
    private Session session;
    private Activity mContext;
    private Dialog mDialog;

    private View mShareTypeLayout, mShareToLayout;
    private AlertDialog mChooseTypeDialog;
    private TextView mShareTv;
    private EditText mShareToEdit;
    private Button mOkBtn;
    private ProgressDialog mProgressDialog;

    /**
     * mChooseType is the user's pick in this dialog and mDeviceShareType the device's current
     * type; the OK handler compares the two to decide which request, if any, to send.
     */
    private ShareType mChooseType;
    private String mDeviceId;
    private ShareType mDeviceShareType;
    /**
     * Either listener may be null, and each call site checks before invoking it.
     */
    private OnSuccessListener onSuccessListener;
    private OnFailureListener onFailureListener;

    private Device mDevice;


    public interface OnSuccessListener {
        public void onSuccess();
    }

    public interface OnFailureListener {
        public void onFailure();
        public void onCancel();
    }

    public ShareDialog(Activity context, Device device) {
        this(context, device, null, null);
    }

    public ShareDialog(Activity context, Device device, OnSuccessListener successListener) {
        this(context, device, successListener, null);
    }

    /**
     * device is dereferenced at once, so it cannot be null; the session is read once here and
     * reused for every request.
     */
    public ShareDialog(Activity context, Device device, OnSuccessListener successListener, OnFailureListener failureListener) {
        mDevice = device;
        mDeviceId = device.getDeviceId();
        mContext = context;
        session = Velravik.getSession();
        onSuccessListener = successListener;
        onFailureListener = failureListener;
    }

    /**
     * Until this runs mDialog is null, so show(), dismiss() and isShowing() would throw
     * NullPointerException.
     */
    public void create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_share, null);

        initView(view);

        builder.setView(view);
        mDialog = builder.create();
        // Touching outside cancels the dialog, which reaches onCancel below; closing through
        // dismiss() after a successful request does not count as a cancel.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onFailureListener != null){
                    onFailureListener.onCancel();
                }
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * The pick always starts as private sharing, whatever the device's current type, so the
     * account field is visible on open.
     */
    private void initView(View view) {
        mShareTypeLayout = view.findViewById(R.id.share_type_rl);
        mShareToLayout = view.findViewById(R.id.share_to_rl);
        mShareTv = (TextView) view.findViewById(R.id.share_type_content_tv);
        mShareToEdit = (EditText) view.findViewById(R.id.share_to_content_edit);

        // 确定设置btn
        mOkBtn = (Button) view.findViewById(R.id.share_ok_btn);
        mOkBtn.setOnClickListener(this);
        mShareTypeLayout.setOnClickListener(this);

        // 此处初始化mShareTv
        mChooseType = ShareType.PRIVATE;
        mDeviceShareType = mDevice.getShareType();
        refreshUiByChooseType(mChooseType);
    }

    /**
     * Only private sharing needs a target account, so only that case shows the account row; a type
     * not listed here leaves the UI unchanged.
     */
    private void refreshUiByChooseType(ShareType type) {
        switch (type) {
            case NONE:
                mShareTv.setText(mContext.getResources().getString(R.string.no_sharing));
                mShareToLayout.setVisibility(View.GONE);
                break;
            case PUBLIC:
                mShareTv.setText(mContext.getResources().getString(R.string.public_sharing));
                mShareToLayout.setVisibility(View.GONE);
                break;
            case PRIVATE:
                mShareTv.setText(mContext.getResources().getString(R.string.private_sharing));
                mShareToLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_type_rl:
                showChooseTypeDialog();
                break;
            case R.id.share_ok_btn:
                // Choosing no sharing for a device that is already unshared needs no request, so
                // the dialog just closes.
                if (mChooseType == ShareType.NONE && mDeviceShareType == ShareType.NONE) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
                }
                // 私有
                if (mChooseType == ShareType.PRIVATE && TextUtils.isEmpty(mShareToEdit.getText().toString())) {
                    ToastUtil.showToast(R.string.share_to_not_null);
                    break;
                }
                // 已是公有
                if (mChooseType == ShareType.PUBLIC && mDeviceShareType == ShareType.PUBLIC) {
                    ToastUtil.showToast(R.string.share_public_already);
                    break;
                }

                // Sharing to the signed-in account is refused; the check compares the field's text
                // with the current account name whichever type is chosen.
                if (com.velravik.cloud.utils.StringUtils.isEquals(StringUtils.getEdtText(mShareToEdit), GlobalPrefs.getPreferences(mContext).getCurrentAccName())){
                    ToastUtil.showToast(R.string.cant_share);
                    break;
                }

                // With private chosen on a publicly shared device, public sharing is removed first
                // as request 1; onSuccess then sends request 2 for the private share.
                if (mChooseType == ShareType.PRIVATE && mDeviceShareType == ShareType.PUBLIC) {
                    session.shareDevice(1, mDeviceId, ShareActionType.CANCEL_PUBLIC_SHARE, null, this);
                } else if (mChooseType == ShareType.PRIVATE) {
                    session.shareDevice(2, mDeviceId, ShareActionType.ADD_PRIVATE_SHARE, mShareToEdit.getText().toString(), this);
                    // shareAccount is recorded when request 2 is sent, not when it succeeds, so
                    // getShareAccount returns the last account tried, or null before any.
                    shareAccount = mShareToEdit.getText().toString();
                } else if (mChooseType == ShareType.PUBLIC && mDeviceShareType != ShareType.PUBLIC) {
                    session.shareDevice(3, mDeviceId, ShareActionType.SET_PUBLIC_SHARE, null, this);
                } else if (mChooseType == ShareType.NONE) {
                    session.shareDevice(4, mDeviceId, ShareActionType.CANCEL_ALL_SHARE, null, this);
                }
                break;
        }
    }

    private String shareAccount;

    public String getShareAccount() {
        return shareAccount;
    }

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.wait));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The chooser offers two items, index 0 for no sharing and 1 for private; any other current
     * type preselects index 0.
     */
    private void showChooseTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.share_type));
        int checkedItem = 0;
        if (mChooseType == ShareType.NONE) {
            checkedItem = 0;
        } else if (mChooseType == ShareType.PRIVATE) {
            checkedItem = 1;
        }
        builder.setSingleChoiceItems(new String[] {
                mContext.getResources().getString(R.string.no_sharing),
                mContext.getResources().getString(R.string.private_sharing) }, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mChooseType = ShareType.NONE;
                } else if (which == 1) {
                    mChooseType = ShareType.PRIVATE;
                }
                refreshUiByChooseType(mChooseType);
                // Tapping an item applies it and closes the chooser at once; the request itself
                // waits for the OK button.
                dialog.dismiss();
            }

        });
        mChooseTypeDialog = builder.create();
        mChooseTypeDialog.show();
    }

    @Override
    public void onSuccess(PlatformResult result) {
        // The success listener runs for every successful request, so the public-to-private path
        // (request 1 then 2) notifies it twice.
        if(onSuccessListener != null){
            onSuccessListener.onSuccess();
        }
        int id = result.getRequestId();
        if (id == 1) {
            // The chained request reads the account field again at callback time rather than using
            // a value saved at click time.
            session.shareDevice(2, mDeviceId, ShareActionType.ADD_PRIVATE_SHARE, mShareToEdit.getText().toString(), this);
        } else {
            if (isShowing()) {
                dismiss();
            }

            if (id == 2) {
                // Recording the new type here makes later clicks compare against the updated
                // state, not the device's type when the dialog opened.
                mDeviceShareType = ShareType.PRIVATE;
                // Besides the local field, the type is set on the device object that
                // VelravikApplication.getDevice returns for this id.
                VelravikApplication.getDevice(mDeviceId).setShareType(ShareType.PRIVATE);
                ToastUtil.showToast(com.velravik.localfile.R.string.share_success);
            } else if (id == 3) {
                mDeviceShareType = ShareType.PUBLIC;
                VelravikApplication.getDevice(mDeviceId).setShareType(ShareType.PUBLIC);
                ToastUtil.showToast(com.velravik.localfile.R.string.share_success);
            } else if (id == 4) {
                mDeviceShareType = ShareType.NONE;
                VelravikApplication.getDevice(mDeviceId).setShareType(ShareType.NONE);
                ToastUtil.showToast(R.string.share_cancel_success);
            }
        }
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {

        // Only command failures show the platform error text; both failure paths leave the dialog
        // open so the user can try again.
        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
        if(onFailureListener != null){
            onFailureListener.onFailure();
        }
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException e) {
        if(onFailureListener != null){
            onFailureListener.onFailure();
        }
    }
}
