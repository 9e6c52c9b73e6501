/*
 * Lists the Wi-Fi networks a device can see and lets the user move the device onto one of them.
 * Loading is a chain: requestWifiInfo fetches the device's current network, its result triggers
 * requestWifiList, and the list result is cut down to one entry per SSID. This class is the
 * DeviceResultHandler for every request, and onSuccess and onFailure turn each result into an
 * mHandler message. The message's what is the request constant and its obj is the error code, 0 on
 * success. Choosing another network asks for a password and sends setWifiInfo, and pull to refresh
 * restarts the chain. addConnect and isExists work on the phone's own WifiManager instead of the
 * device.
 */
package com.sybenix.video.device.activities;

import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.WifiInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetWifiInfoResult;
import com.velravik.video.sdk.device.result.GetWifiListResult;
import com.sybenix.video.droidfu.activities.BaseDeviceActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceWifiSettingsActivity extends BaseDeviceActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, DeviceResultHandler {

    public static final String KEY_WIFI_LIST = "wifi_list";
    public static final String BUNDLE_WIFI_NAME = "wifi_name";
    public static final String BUNDLE_WIFI_PWD = "wifi_pwd";
    public static final String BUNDLE_WIFI_CAPABILITIES = "wifi_capabilities";

    /**
     * Network the device reports as current; list entries with the same SSID get the connected
     * label, are moved to the top and answer a tap with a notice instead of a password dialog.
     */
    protected WifiInfo mWifiInfo;
    private PullToRefreshListView mListView;
    private DevWifiAdapter mAdapter;
    /**
     * Replaced by a new empty list on each list request; onSuccess appends to it and the adapter
     * reads the field directly.
     */
    private List<WifiInfo> mWifiInfoList;

    /**
     * True from onRefresh until the list message arrives; while it is set, taps and further
     * refreshes are ignored.
     */
    private boolean isRefresh;

    private TextInputLayout mTextWrapper;

    private WifiManager mWifiManager;

    /**
     * Index of the entry being set, kept for the REQUEST_SET_WIFI_INFO message.
     */
    private int mSelectPosition;

    /**
     * Message codes for mHandler, one for each device request.
     */
    public static final int REQUEST_WIFI_INFO = 1;
    public static final int REQUEST_WIFI_LIST = 0;
    public static final int REQUEST_SET_WIFI_INFO = 2;

    /**
     * Created with the activity, so it handles messages on the main looper and the view updates
     * below run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_WIFI_LIST:
                    // A refresh ends through the list's own refresh indicator, and a first load
                    // ends by hiding the progress cover.
                    if (isRefresh) {
                        isRefresh = false;
                        mListView.onRefreshComplete();
                    } else {
                        hideProgress(mCover);
                    }
                    mListView.setEnabled(true);
                    // 0 means success; any other value is an error code passed on by onFailure.
                    Integer ret = (Integer) msg.obj;
                    if (ret == 0) {
                        if (mWifiInfoList != null && mWifiInfoList.size() > 0) {

                            // Finds the current network by SSID; position stays 0 when there is
                            // none or when it is already first. Example: [A, B, C] with C current
                            // gives position 2 and becomes [C, A, B].
                            int position = 0;
                            for (WifiInfo info : mWifiInfoList) {
                                if (info != null && info.getSsid() != null && mWifiInfo != null
                                        && info.getSsid().equals(mWifiInfo.getSsid())) {
                                    position = mWifiInfoList.indexOf(info);
                                    break;
                                }
                            }
                            if (position > 0) {
                                mWifiInfoList.add(0, mWifiInfoList.remove(position));
                            }
                            mAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtil.showToast(R.string.not_fetch_wifi, Toast.LENGTH_SHORT);
                        }
                    }else{
                        ToastUtil.showToast(R.string.request_fail, Toast.LENGTH_SHORT);
                    }
                    break;
                // The list is requested even when the current network could not be read, so a
                // toast is the only sign of that failure.
                case REQUEST_WIFI_INFO:
                    requestWifiList();
                    ret = (Integer) msg.obj;
                    if (ret != 0) {
                        ToastUtil.showToast(R.string.request_fail, Toast.LENGTH_SHORT);
                    }
                    break;
                case REQUEST_SET_WIFI_INFO:
                    hideProgress(mCover);
                    ret = (Integer) msg.obj;
                    if (ret == 0) {
                        // Moves the chosen entry to the top and makes it current; at index 0
                        // nothing moves and mWifiInfo keeps its old value.
                        if (mSelectPosition > 0) {
                            mWifiInfoList.add(0, mWifiInfoList.remove(mSelectPosition));
                            mWifiInfo = mWifiInfoList.get(0);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else{
                        ToastUtil.showToast(R.string.request_fail, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifi_setting);
        setTitlebar();

        initViews();
        prepareData();
    }

    /**
     * The adapter is bound before the first request so replies can notify it; the progress cover
     * shown here is hidden by the list message.
     */
    private void prepareData() {
        mAdapter = new DevWifiAdapter();
        mListView.setAdapter(mAdapter);
        requestWifiInfo();
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        showProgress(this);
    }

    private void initViews() {
        mListView = (PullToRefreshListView) findViewById(R.id.dev_wifi_content_lv);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    /**
     * mDs, mDevice and mDeviceChannel come from BaseDeviceActivity; the reply reaches onSuccess or
     * onFailure of this class.
     */
    public void requestWifiInfo() {
        mDs.getWifiInfo(mDevice.getConnection(), mDeviceChannel, this);
    }

    /**
     * A fresh list is created before each request, and onSuccess appends to it. The adapter reads
     * the field, so it is told at once that the list is empty, and shows the new entries at the
     * next notify.
     */
    private void requestWifiList() {
        mWifiInfoList = new ArrayList<WifiInfo>();
        mAdapter.notifyDataSetChanged();
        mDs.getWifiList(mDevice.getConnection(), mDeviceChannel, this);
    }

    /**
     * The password is stored on the list entry itself, and the whole entry is sent to the device.
     */
    private void setWifiInfo(String authKey, int position) {
        showProgress(this);
        this.mSelectPosition = position;
        WifiInfo wifiInfo = mWifiInfoList.get(position);
        wifiInfo.setAuthKey(authKey);
        mDs.setWifiInfo(mDevice.getConnection(), mDeviceChannel, wifiInfo, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps during a refresh are ignored.
        if (!isRefresh) {
            // the list view has a header row in front of the items
            position = position - 1;
            WifiInfo info = mWifiInfoList.get(position);
            // Tapping the current network only shows a notice; any other entry, or any entry while
            // the current network is unknown, opens the password dialog.
            if (mWifiInfo == null || mWifiInfo.getSsid() == null || !mWifiInfo.getSsid().equals(info.getSsid())) {
                showWifiDialog(position);
            } else {
                showWarnDialog();
            }
        }
    }

    private void showWarnDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dev_setting_wifi_settled)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }

    private void showWifiDialog(final int position) {
        View view = getLayoutInflater().inflate(R.layout.dialog_wifi_set, null);
        CheckBox mShowPwdCheckBox = (CheckBox) view.findViewById(R.id.wifi_show_password_checkbox);
        final EditText mWifiPwdEdit = (EditText) view.findViewById(R.id.wifi_password_edit);
        // Changing the input type can move the cursor, so its position is read first and restored
        // afterwards.
        mShowPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int selection = mWifiPwdEdit.getSelectionStart();
                if (isChecked) {
                    mWifiPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mWifiPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                mWifiPwdEdit.setSelection(selection);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mWifiInfoList.get(position).getSsid());
        builder.setView(view);
        // OK sends the typed password for the entry at position, and Cancel only closes the
        // dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setWifiInfo(mWifiPwdEdit.getText().toString(), position);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from requestWifiInfo, so both the current network and the list are
        // reloaded; the list view stays disabled until the list message enables it again.
        if (!isRefresh) {
            isRefresh = true;
            mListView.setEnabled(false);
            requestWifiInfo();
        }
    }

    @Override
    public void onFailure(DeviceResult result, int errorCode) {
        // Each failed command posts the same message as its success path, with the error code, so
        // the handler follows the same path but shows a failure toast.
        DeviceCmd request = result.getRequestCommand();
        if (DeviceCmd.getWifiInfo.equals(request)) {
            if (mHandler != null)
                mHandler.obtainMessage(REQUEST_WIFI_INFO, errorCode).sendToTarget();
        } else if (DeviceCmd.getWifiList.equals(request)) {
            if (mHandler != null)
                mHandler.obtainMessage(REQUEST_WIFI_LIST, errorCode).sendToTarget();
        } else if (DeviceCmd.setWifiInfo.equals(request)) {
            if (mHandler != null) {
                mHandler.obtainMessage(REQUEST_SET_WIFI_INFO, errorCode).sendToTarget();
            }
        }
    }

    @Override
    public void onSuccess(DeviceResult result) {
        DeviceCmd request = result.getRequestCommand();
        if (DeviceCmd.getWifiInfo.equals(request)) {
            GetWifiInfoResult wifiInfoResult = (GetWifiInfoResult) result;
            // mWifiInfo is stored before the message is sent, so it is set by the time the list
            // message sorts by it.
            mWifiInfo = wifiInfoResult.getWifiInfo();
            if (mHandler != null)
                mHandler.obtainMessage(REQUEST_WIFI_INFO, 0).sendToTarget();
        } else if (DeviceCmd.getWifiList.equals(request)) {
            GetWifiListResult wifiListResult = (GetWifiListResult) result;

            // keep only the first entry for each SSID
            Map<String, WifiInfo> tempMap = new HashMap<String, WifiInfo>();
            // Example: X at strength 40, then Y, then X at 80 keeps X at 40 and Y.
            for (WifiInfo wifi : wifiListResult.getWifiList()) {
                if (!tempMap.containsKey(wifi.getSsid())) {
                    tempMap.put(wifi.getSsid(), wifi);
                }
            }
            // HashMap iteration order is unspecified, so entries reach mWifiInfoList in no fixed
            // order; the list message only moves the current network to the top.
            Set<Map.Entry<String, WifiInfo>> set = tempMap.entrySet();
            Iterator<Map.Entry<String, WifiInfo>> it = set.iterator();
            while (it.hasNext()) {
                // Appends to the list that requestWifiList created for this request.
                mWifiInfoList.add(it.next().getValue());
            }
            if (mHandler != null)
                mHandler.obtainMessage(REQUEST_WIFI_LIST, 0).sendToTarget();
        } else if (DeviceCmd.setWifiInfo.equals(request)) {
            if (mHandler != null) {
                mHandler.obtainMessage(REQUEST_SET_WIFI_INFO, 0).sendToTarget();
            }
        }
    }

    /**
     * Reads mWifiInfoList live, so a new list object shows up at the next notifyDataSetChanged,
     * and a null list counts as empty.
     */
    private class DevWifiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mWifiInfoList != null ? mWifiInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mWifiInfoList != null ? mWifiInfoList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.dev_wifi_listitem,
                        null);
                holder.mWifiNameTv = (TextView) convertView
                        .findViewById(R.id.wifi_name);
                holder.mWifiCheckedImg = (ImageView) convertView
                        .findViewById(R.id.wifi_checked_img);
                holder.mWifiSignalStrength = (ImageView) convertView
                        .findViewById(R.id.wifi_signal_strength);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WifiInfo wifiInfo = mWifiInfoList.get(position);
            String wifiNameStr = wifiInfo.getSsid();
            // The current network gets the connected label appended; a null or empty SSID shows as
            // "unknown".
            if (mWifiInfo != null && mWifiInfo.getSsid() != null && mWifiInfo.getSsid().equals(wifiNameStr)) {
                wifiNameStr += " " + getString(R.string.connected);
            }

            holder.mWifiNameTv.setText(TextUtils.isEmpty(wifiNameStr) ? "unknown"
                    : wifiNameStr);
            // The checked image is hidden for every row.
            holder.mWifiCheckedImg.setVisibility(View.GONE);

            // Strength maps to icons: below 1 gives 0, 1 to 25 gives 1, 26 to 50 gives 2, and 51
            // or more gives 3. Example: 60 falls to the icon 3 branch.
            if (wifiInfo.getSignalIntensity() < 1) {
                holder.mWifiSignalStrength
                        .setImageResource(R.drawable.ic_signal_strength_0);
            } else if (wifiInfo.getSignalIntensity() < 26) {
                holder.mWifiSignalStrength
                        .setImageResource(R.drawable.ic_signal_strength_1);
            } else if (wifiInfo.getSignalIntensity() < 51) {
                holder.mWifiSignalStrength
                        .setImageResource(R.drawable.ic_signal_strength_2);
            } else if (wifiInfo.getSignalIntensity() < 76) {
                holder.mWifiSignalStrength
                        .setImageResource(R.drawable.ic_signal_strength_3);
            } else {
                holder.mWifiSignalStrength
                        .setImageResource(R.drawable.ic_signal_strength_3);
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    private final class ViewHolder {
        TextView mWifiNameTv;
        ImageView mWifiSignalStrength;
        ImageView mWifiCheckedImg;
    }

    /**
     * 添加一个连接
     */
    public boolean addConnect(String SSID, String pass) {
        // Builds a pre-shared-key configuration for the phone, not the device; an existing entry
        // for the SSID is only logged, and a new network is still added.
        WifiConfiguration wcg = new WifiConfiguration();
        WifiConfiguration wcgAlreadyExists = isExists(SSID);
        if (wcgAlreadyExists != null) {
            LogUtil.d("WifiPreference", "network already configured "
                    + wcgAlreadyExists.SSID);

        }
        // WifiConfiguration expects the SSID and the key in double quotes when they are given as
        // plain text.
        wcg.SSID = "\"" + SSID + "\"";
        wcg.preSharedKey = "\"" + pass + "\"";

        int netID = mWifiManager.addNetwork(wcg);
        LogUtil.d("WifiPreference", "add Network returned " + netID);
        // true disables the other configured networks, and the result of this call is what
        // addConnect returns.
        boolean bRet = mWifiManager.enableNetwork(netID, true);
        LogUtil.d("WifiPreference", "enableNetwork returned " + bRet);
        mWifiManager.saveConfiguration();
        mWifiManager.reconnect();
        return bRet;

    }

    /**
     * 判断现在是否已经连接过
     */
    private WifiConfiguration isExists(String SSID) {
        // Returns the first configured network whose SSID string equals the argument exactly, or
        // null.
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        for (int i = 0; i < existingConfigs.size(); i++) {

            LogUtil.d("WifiPreference", "config " + existingConfigs.get(i).SSID);
            if (existingConfigs.get(i).SSID.equals(SSID)) {
                return existingConfigs.get(i);
            }
        }
        return null;
    }
}
