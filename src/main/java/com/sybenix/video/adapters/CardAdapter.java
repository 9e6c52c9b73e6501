/*
 * Binds one card per entry of a device list that the caller owns, using a DeviceHolder kept in
 * each view's tag. Each bind sets the name, the sharer, the offline cover and the saved picture,
 * then the firmware marks. A tap on the card opens the multi-screen only for online DVR or NVR
 * devices. Progress text appears on a card only when the device matches the RomUpdate last given
 * to setRomUpdate.
 */
package com.sybenix.video.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.rom.update.domain.RomUpdateInfo.RomUpdateState;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.MultiDvrNVRActivity;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.pad.DeviceClassification;
import com.sybenix.video.pad.DeviceUtils;
import com.sybenix.video.pad.R;
import com.sybenix.video.pad.RomUpgradeUtils;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.FileUtils;

import java.util.List;

/**
 * One card per device of the phone's home screen: its picture, name, who shares it, offline
 * cover, and the firmware marks: "new firmware" on an own device the ROM check found newer
 * firmware for (a tap opens the device's hub, where it is updated), and the progress of the
 * update that runs. An online DVR's or NVR's card opens its multi-screen.
 */
public class CardAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * Kept by reference, not copied, so changes the caller makes to the list show after
     * notifyDataSetChanged.
     */
    private final List<Device> mDevices;
    /**
     * Only one update step is held, so progress shows on at most one card at a time.
     */
    private RomUpdate mRomUpdate;

    public CardAdapter(Activity activity, List<Device> devices) {
        mActivity = activity;
        mDevices = devices;
    }

    /** The tag of a card's view. */
    public static class DeviceHolder {
        /**
         * Set on every bind, so a reused view's holder names the device it now shows.
         */
        private Device mDevice;
        ImageView thumb;
        TextView offline, alias, sharer, romMark, romState;

        public Device getDevice() {
            return mDevice;
        }
    }

    /** The name a card shows and a search matches: the alias, or the id while it has none. */
    public static String getName(Device device) {
        return TextUtils.isEmpty(device.getAlias()) ? device.getDeviceId() : device.getAlias();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Device getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the card keeps its layout
            // params and the list adds it.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.home_card_item, parent, false);
            holder = new DeviceHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.home_card_thumb);
            holder.offline = (TextView) convertView.findViewById(R.id.home_card_offline);
            holder.alias = (TextView) convertView.findViewById(R.id.home_card_alias);
            holder.sharer = (TextView) convertView.findViewById(R.id.home_card_sharer);
            holder.romMark = (TextView) convertView.findViewById(R.id.home_card_rom_mark);
            holder.romState = (TextView) convertView.findViewById(R.id.home_card_rom_state);
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }
        final Device device = mDevices.get(position);
        holder.mDevice = device;
        holder.alias.setText(getName(device));
        if (device.isMyDevice()) {
            holder.sharer.setVisibility(View.GONE);
        } else {
            holder.sharer.setVisibility(View.VISIBLE);
            holder.sharer.setText(mActivity.getString(R.string.home_shared_by, device.getOwnerAlias()));
        }
        // Read here for both the cover and the click listener; the listener keeps this value until
        // the card is bound again.
        final boolean online = device.getOnlineType() == OnlineType.ONLINE;
        holder.offline.setVisibility(online ? View.GONE : View.VISIBLE);
        setThumb(holder, device.getDeviceId());
        setRomViews(holder, device);
        // A new listener on each bind, so a reused card opens the device it now shows. A tap on an
        // offline device, or on any other kind of device, does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceClassification kind = DeviceUtils.getDeviceClassification(device.getDeviceType());
                if (online && (kind == DeviceClassification.NORMAL_DVR_NVR
                        || kind == DeviceClassification.IRREGULAR_DVR_NVR)) {
                    ActivityUtil.startActivityByIntent(mActivity, MultiDvrNVRActivity.class,
                            new Intent().putExtra("deviceId", device.getDeviceId()));
                }
            }
        });
        return convertView;
    }

    /** The card shows the device's picture as last saved, or the default one while it has none. */
    public void setThumb(DeviceHolder holder, String deviceId) {
        Bitmap thumb = FileUtils.getDeviceThumb(deviceId);
        if (thumb != null) {
            holder.thumb.setImageBitmap(thumb);
        } else {
            holder.thumb.setImageResource(R.drawable.default_video);
        }
    }

    /** The latest step of a firmware update; the card of its device shows it. */
    public void setRomUpdate(RomUpdate romUpdate) {
        if (romUpdate != null) {
            // A null is ignored, so the last real step stays until a new one arrives.
            mRomUpdate = romUpdate;
        }
    }

    private void setRomViews(DeviceHolder holder, final Device device) {
        final RomCheckInfo check = device.getRomCheckInfo();
        // Hidden first on each bind, so a reused card does not keep progress text from another
        // device.
        holder.romState.setVisibility(View.GONE);
        // The mark appears only for the user's own devices whose ROM check reports an update.
        if (!device.isMyDevice() || check == null || !check.isHasUpdate()) {
            holder.romMark.setVisibility(View.GONE);
            return;
        }
        holder.romMark.setVisibility(View.VISIBLE);
        holder.romMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivityByIntent(mActivity, DeviceDetailActivity.class,
                        new Intent().putExtra("deviceId", device.getDeviceId()));
            }
        });
        // Device ids are compared without regard to case.
        if (mRomUpdate == null || !mRomUpdate.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
            return;
        }
        RomUpdateState state = mRomUpdate.getRomUpdateState();
        // A total of 0 gives 0 instead of dividing by zero. Example: 3,000,000 of 12,000,000 bytes
        // gives 25.
        int percent = mRomUpdate.getTotalSize() > 0
                ? (int) (mRomUpdate.getReceivedSize() * 100 / mRomUpdate.getTotalSize()) : 0;
        String text = null;
        if (RomUpgradeUtils.DOWNLOADING_STATE_LIST.contains(state)) {
            text = mActivity.getString(R.string.home_rom_downloading, percent);
        } else if (RomUpgradeUtils.UPLOADING_STATE_LIST.contains(state)) {
            text = mActivity.getString(R.string.home_rom_uploading, percent);
        } else if (RomUpgradeUtils.UPDATING_STATE_LIST.contains(state)) {
            text = mActivity.getString(R.string.home_rom_updating);
        } else if (RomUpgradeUtils.FAILED_STATE_LIST.contains(state)) {
            text = mActivity.getString(R.string.home_rom_failed);
        } else if (state == RomUpgradeUtils.SUCCESS_STATE) {
            // The device runs the newest firmware now: the marks go.
            check.setCurrentRomVersion(check.getNewestRomVersion());
            // Clearing the flag on the device's own check info means later binds leave the mark
            // hidden at the earlier check.
            check.setHasUpdate(false);
            holder.romMark.setVisibility(View.GONE);
        }
        // Success, or a state in none of the lists, leaves the text null, so the state line stays
        // hidden.
        if (text != null) {
            holder.romState.setVisibility(View.VISIBLE);
            holder.romState.setText(text);
        }
    }
}
