/*
 * Guide screen shown before connecting a device, in two modes set by the SET_TYPE extra. Mode 1
 * (the default) is for adding and shows an animated header and a tips bar. Mode 2 is for resetting
 * a device's network and shows a still image, reset tips and no bottom bar. commit forwards the
 * same intent to AddTypeActivity when adding or to SetWifiActivity when resetting. onResume and
 * onPause start and stop the header animation only in add mode, since reset mode swaps the header
 * for a still image.
 */
package com.sybenix.video.device.activities;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.localfile.ui.TitleBar;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;

public class AddDevicesActivity extends BaseToolbarActivity {
    /**
     * Taken from the header image on each onResume in add mode, then stopped in onPause.
     */
    private AnimationDrawable anim;
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_add_device);
        // The last add screen closes it by this name.
        VelravikApplication.mContext.setActiveContext(getClass().getName(), this);
        iv = (ImageView) findViewById(R.id.header);
        // iv must be found before resumeData, which sets its image in reset mode.
        resumeData();
    }

    private TitleBar titleBar;

    private void resumeData() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                }
            }
        });
        if (getCurrentIntent() != null) {
            int type = getCurrentIntent().getIntExtra("SET_TYPE", 1);
            if (type == 2) {
                titleBar.setTitle(R.string.dev_add_setting_net);
                findViewById(R.id.buttombar).setVisibility(View.GONE);
                findViewById(R.id.tips_show).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.add_device_tip)).setText(R.string.reset_tips);

                ((Button) findViewById(R.id.commit)).setText(R.string.dev_add_setting_next);
                iv.setImageResource(R.drawable.reset);
            } else {
                titleBar.setTitle(R.string.add_device_step_one_title);
                findViewById(R.id.tips_show).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.add_device_tip)).setText(R.string.add_device_tip);
            }
        }
    }

    @Override
    protected void onResume() {
        if (getCurrentIntent().getIntExtra("SET_TYPE", 1) == 1) {
            // The cast relies on the header drawable being an AnimationDrawable; in reset mode it
            // was replaced by the still reset image, hence the mode check.
            anim = (AnimationDrawable) iv.getDrawable();
            anim.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (getCurrentIntent().getIntExtra("SET_TYPE", 1) == 1) {
            anim.stop();
        }
        super.onPause();
    }

    @Override
    public void setHeaderView() {

    }

    public void commit(View v) {
        if (getCurrentIntent().getIntExtra("SET_TYPE", 1) == 2) {
            ActivityUtil.start(AddDevicesActivity.this, SetWifiActivity.class, getCurrentIntent());
        } else {
            // Add mode goes to the choice between Wi-Fi setup and QR scanning.
            ActivityUtil.startRLByIntent(AddDevicesActivity.this, AddTypeActivity.class, getCurrentIntent());
        }
    }


    public void showTips(View view) {
        showTipsDialog();
    }

    /**
     * Shows the no-flash tips as a bottom sheet, full screen width and 40% of screen height; on a
     * 1920 px tall screen the dialog is 768 px high. It closes only through the know button, since
     * touches outside are ignored.
     */
    public Dialog showTipsDialog() {
        final Dialog mDialog = new Dialog(this, R.style.dialog_style);
        mDialog.setContentView(R.layout.no_flash_tips);
        mDialog.findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
        WindowManager m = getWindowManager(); // 获取屏幕宽、高用
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
        p.width = d.getWidth() * 1; // 宽度设置为屏幕的1
        mDialog.getWindow().setGravity(Gravity.BOTTOM);// 设置dialog 的位置在屏幕下方
        mDialog.show();
        return mDialog;
    }
}
