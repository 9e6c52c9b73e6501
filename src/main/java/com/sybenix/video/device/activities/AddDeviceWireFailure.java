/*
 * Shows the wired connection failure screen. In add mode (intent_type 1, the default) it offers
 * reconnect and cancel. In network-reset mode (2) it hides those buttons, the bottom bar and its
 * divider line and retitles the screen as an alert, leaving only the back arrow. initView must run
 * before initData, because initData changes the views that initView looks up.
 */
package com.sybenix.video.device.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velravik.localfile.ui.TitleBar;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.FourSplitVideoActivity1;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;

public class AddDeviceWireFailure extends BaseToolbarActivity {

    /**
     * Same key and values as AddDeviceSelectType, so one intent can pass between the two screens
     * unchanged.
     */
    public static final String INTENT_EXTRA_TYPE = "intent_type";
    //设置网络界面
    public static final int INTENT_TYPE_SET_NET = 2;
    //添加设备界面
    public static final int INTENT_TYPE_ADD_DEVICE = 1;

    private Button mReconnectBt;
    private View mCancel;
    private View mBottomLineView;
    private View mBottomRl;

    private int mIntentType = INTENT_TYPE_ADD_DEVICE;

    @Override
    public void setHeaderView() {

    }

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_wire_failure);
        initView();
        initData();
    }

    private void initView() {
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
        mReconnectBt = (Button) findViewById(R.id.reconnect_bt);
        mCancel = findViewById(R.id.cancel_tv);
        mBottomRl = findViewById(R.id.add_device_install);
        mBottomLineView = findViewById(R.id.bottom_line_view);

        // The activity itself is the listener; its onClick below handles both IDs.
        mReconnectBt.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (getIntent() != null) {
            mIntentType = getIntent().getIntExtra(INTENT_EXTRA_TYPE,
                    INTENT_TYPE_ADD_DEVICE);
        }

        if (mIntentType == INTENT_TYPE_SET_NET) {
            mReconnectBt.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            mBottomRl.setVisibility(View.INVISIBLE);
            mBottomLineView.setVisibility(View.INVISIBLE);

            titleBar.setTitle(R.string.alert);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reconnect_bt:
                // 重新连接，回到选择连接方式页面
                ActivityUtil.startActivityByIntent(this, AddDeviceSelectType.class, getCurrentIntent());
                break;
            case R.id.cancel_tv:
                ActivityUtil.startActivityByIntent(this, FourSplitVideoActivity1.class, getCurrentIntent());
                break;
            default:
                break;
        }
        // Runs for every click, including the two handled above.
        super.onClick(v);
    }
}
