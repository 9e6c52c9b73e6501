/*
 * Waits for a newly added device to come online and shows progress while it does. One Handler loop
 * ticks once a second, raising a percentage and asking the platform for the device's add state on
 * every second tick. A second loop cycles three frame views every half second while isConnecting
 * is set. The first ONLINE answer refreshes the device list and moves on to nextClass or the split
 * video screen, while 100 ticks without success bring up a dialog offering a restart or giving up.
 * Both loops stop in onPause and restart in onResume.
 */
package com.sybenix.video.device.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.entity.AirLink;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.FourSplitVideoActivity1;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceConnectActivity extends BaseDeviceActivity implements PlatformResultHandler {
    private TextView mPercent;
    /**
     * Three animation frames with exactly one visible at a time; the index in handlerFrame must
     * stay below 3.
     */
    private TextView[] frames = new TextView[3];
    /**
     * Set by each state tick and cleared on timeout; the frame loop and onResume both check it to
     * decide whether to keep running.
     */
    private boolean isConnecting;

    private Handler handlerFrame = new Handler() {
        // Next frame to show; it keeps its value across pauses, so the animation resumes where it
        // stopped.
        private int index = 0;

        @Override
        public void handleMessage(Message msg) {
            if (isConnecting) {
                for (int i = 0; i < 3; i++) {
                    if (i == index) {
                        frames[i].setVisibility(View.VISIBLE);
                    } else {
                        frames[i].setVisibility(View.INVISIBLE);
                    }
                }
                // Cycles 0, 1, 2, 0: after frame 2 is shown the index goes back to 0.
                if (index > 1) {
                    index = 0;
                } else {
                    index++;
                }
                // Reposts only while isConnecting is set; once the timeout clears it, the loop
                // ends with the last frame left visible.
                handlerFrame.sendEmptyMessageDelayed(0, 500);
                super.handleMessage(msg);
            }
        }
    };

    private Handler handler = new Handler() {
        // Built on the first timeout and reused, so later timeouts show the same dialog instead of
        // stacking new ones.
        private AlertDialog mErrorDialog;
        // Ticks since the start or the last retry; the value survives pause and resume, so the
        // percentage carries on from where it was.
        private AtomicInteger count = new AtomicInteger(0);

        @Override
        public void handleMessage(Message msg) {
            // When ActivityUtil reports that this activity is not in front, the tick is dropped
            // without being reposted, which ends the loop until onResume sends a new one.
            if (!ActivityUtil.isForegroundActivity(DeviceConnectActivity.this, DeviceConnectActivity.class.getName())) {
                return;
            }
            if (msg.what == SEARCH_STATE) {
                isConnecting = true;
                // One tick per second; gives up after 100 ticks
                count.incrementAndGet();
                // Ticks 1 to 99 show progress and reschedule, e.g. tick 37 shows 37% with no query
                // and tick 38 shows 38% and queries, so queries go out about every two seconds
                // until isSucceed is set.
                if (count.get() < 100) {
                    mPercent.setText(getString(R.string.connect_percent) + count.get() + "%");
                    if (!isSucceed && count.get() % 2 == 0) {
                        mDs.getDeviceAddState(deviceIds, DeviceConnectActivity.this);
                    }
                    handler.sendMessageDelayed(Message.obtain(handler, SEARCH_STATE), 1000);
                } else if (count.get() >= 100
                        && !isSucceed) {
                    // At tick 100 no new tick is queued, and clearing isConnecting stops the frame
                    // loop at its next run; if the device is already online, the loop simply ends
                    // with no dialog.
                    isConnecting = false;
                    if (mErrorDialog == null) {
                        mErrorDialog = newYesNoDialog(R.string.connect_failure_title,
                                R.string.connect_failure_check_net,
                                R.string.connect_positive,
                                R.string.connect_negative,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry starts counting from zero; the frame message is
                                        // queued just after the state message with the same delay,
                                        // so the state tick sets isConnecting again before the
                                        // frame loop checks it.
                                        count.set(0);
                                        handler.sendMessageDelayed(Message.obtain(handler, SEARCH_STATE), 1000);
                                        handlerFrame.sendMessageDelayed(Message.obtain(handlerFrame, SEARCH_STATE), 1000);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Giving up returns to the split video screen and closes
                                        // this one.
                                        ActivityUtil.start(DeviceConnectActivity.this, FourSplitVideoActivity1.class);
                                        finish();
                                    }
                                });
                    }
                    // Shown only if not already on screen, so the same dialog is never shown twice
                    // at once.
                    if (!mErrorDialog.isShowing()) {
                        mErrorDialog.show();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Message code for the state loop; onPause removes messages by this code, so it must match the
     * code the ticks use.
     */
    private int SEARCH_STATE = 1;

    private int SEARCH_RESULT = 2;

    /**
     * Set by onSuccess once the device is ONLINE; it stops further add-state queries and prevents
     * the failure dialog.
     */
    private boolean isSucceed = false;

    private ArrayList<String> deviceIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        setupToolbar(getString(R.string.add_device_step_three_title), getResources().getColor(com.velravik.localfile.R.color.white), getResources().getColor(R.color.light_blue));
        setupButtomBar();
        mPercent = (TextView) findViewById(R.id.percent);
        frames[0] = (TextView) findViewById(R.id.frame_1);
        frames[1] = (TextView) findViewById(R.id.frame_2);
        frames[2] = (TextView) findViewById(R.id.frame_3);
        iv = (ImageView) findViewById(R.id.header);
        checkConnectState();
    }

    private void setupButtomBar() {
        // SET_TYPE defaults to 1; only the value 2 hides the bottom step bar.
        int setType = getCurrentIntent().getIntExtra("SET_TYPE", 1);
        if (setType == 2) {
            findViewById(R.id.bottombar).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.add_device_id)).setText(mDevice == null ? mDeviceId : mDevice.getAlias());
        // Marks the link step as current in blue and the install and network steps as done in
        // grey; the line above shows the device id when there is no device object, otherwise its
        // alias.
        findViewById(R.id.add_device_link_bg).setBackgroundResource(R.drawable.add_device_circle_blue);
        ((TextView) findViewById(R.id.add_device_link_tip)).setTextColor(getResources().getColor(R.color.light_blue));
        TextView install = ((TextView) findViewById(R.id.add_device_install_bg));
        ((TextView) findViewById(R.id.add_device_install_tip)).setTextColor(getResources().getColor(R.color.color_999999));
        install.setText("");
        install.setBackgroundResource(R.drawable.add_device_done);
        TextView setup = ((TextView) findViewById(R.id.add_device_setup_net_bg));
        ((TextView) findViewById(R.id.add_device_setup_net_tip)).setTextColor(getResources().getColor(R.color.color_999999));
        setup.setText("");
        setup.setBackgroundResource(R.drawable.add_device_done);
    }

    @Override
    protected void onResume() {

        // nextClassName, when present, picks the screen opened on success; it is read again on
        // every resume.
        if (getCurrentIntent().getSerializableExtra("nextClassName") != null) {
            nextClass = (Class) getCurrentIntent().getSerializableExtra("nextClassName");
        }
        // Only restarts loops that onPause stopped mid-poll; the frame message runs at 300 ms,
        // before the state tick at 1000 ms, while isConnecting is still true from the earlier
        // ticks.
        if (isConnecting) {
            handler.sendMessageDelayed(Message.obtain(handler, SEARCH_STATE), 1000);
            handlerFrame.sendMessageDelayed(Message.obtain(handlerFrame, SEARCH_STATE), 300);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both loops stop here; onResume starts them again while isConnecting is set.
        handler.removeMessages(SEARCH_STATE);
        handlerFrame.removeCallbacksAndMessages(null);
    }

    private void handleSucceedResult(final String result) {
        // Posted to handler, so the toast and navigation run on the thread that owns handler
        // whichever thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(result);
                if (nextClass == null) {
                    ActivityUtil.start(DeviceConnectActivity.this, FourSplitVideoActivity1.class);
                } else {
                    // With a nextClass set, this screen's own intent is handed on as well.
                    ActivityUtil.start(DeviceConnectActivity.this, nextClass, getCurrentIntent());
                }
                finish();
            }
        });
    }

    private void checkConnectState() {
        // Only one id is queried, which is why onSuccess reads just the first state.
        deviceIds = new ArrayList<>();
        deviceIds.add(mDeviceId);
        // The first tick runs at once and sets isConnecting before the frame message arrives 400
        // ms later; otherwise the frame loop would see false and never start.
        Message.obtain(handler, SEARCH_STATE).sendToTarget();
        handlerFrame.sendEmptyMessageDelayed(0, 400);
    }

    /**
     * A failed query does nothing here; the next even tick simply asks again.
     */
    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException httpException) {
    }

    @Override
    public void onSuccess(PlatformResult result) {
        // The cast holds because this handler is passed only to the add-state query.
        GetDeviceAddStateResult addStateResult = (GetDeviceAddStateResult) result;
        List<DeviceAddState> deviceState = addStateResult.getDeviceState();
        if (ListUtils.isNotEmpty(deviceState)) {
            DeviceAddState deviceAddState = deviceState.get(0);
            // Any state other than ONLINE is ignored, leaving the loop to query again.
            if (deviceAddState.getOnlineType() == OnlineType.ONLINE) {
                // Set before navigation is posted, so any tick still queued stops querying and
                // cannot raise the failure dialog.
                isSucceed = true;
                ServiceUtils.updateDeviceList(this);
                handleSucceedResult(getString(R.string.link_device_ok));
            }
        }
    }

    private ImageView iv;
    Class<?> nextClass;

    /**
     * Takes a View so it can serve as a click handler; it leaves at once with the failure toast
     * instead of waiting for the device.
     */
    public void commit(View v) {
        handleFailureResult(getString(R.string.link_device_failure));
    }

    private void handleFailureResult(final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(result);
                ActivityUtil.start(DeviceConnectActivity.this, FourSplitVideoActivity1.class);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every exit, including the success, failure and give-up paths, since each of them
        // ends in finish().
        AirLink.stop();
    }
}
