/*
 * Binds a list of Device entries to video cards on the pad screen. Each card shows a thumbnail,
 * alias, sharer, cloud icon, an offline cover with network-setting and history actions, and
 * firmware-upgrade overlays. Selection lives in mSelectedDeviceIds and mPlayViewSelectDeviceId. It
 * is set from outside through setDeviceSelected and setPlayViewSelectDevice, changed by card
 * clicks, and each accepted click is reported to the OnItemClickListener. Upgrade progress arrives
 * through setRomUpdate, which stores one RomUpdate and rebinds only that device's row, and
 * onBindViewHolder turns it into overlays through processRomUpgrade.
 */
package com.sybenix.video.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velravik.common.BaseApplication;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.rom.update.domain.RomUpdateInfo;
import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ProductType;
import com.velravik.video.sdk.platform.entity.RomCheckInfo;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.activities.AddDeviceWireFailure;
import com.sybenix.video.device.activities.AddDevicesActivity;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.NewSDAndCloudVideoActivity;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.widget.NumberProgressBar;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceListRecyclerViewAdapter extends RecyclerView.Adapter<DeviceListRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor. Adapter positions index straight into it, and
     * getItemCount reports its size.
     */
    private List<Device> mDevices;

    /**
     * When this is null, onBindViewHolder attaches no selection click handler to the card.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Caches the card's child views, found once in onCreateViewHolder, and the id of the device
     * last bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private String mDeviceId;

        public void setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
        }

        public String getDeviceId() {
            return this.mDeviceId;
        }

        /**
         * Card thumbnail; it also takes the selection background and the card clicks.
         */
        ImageView mIvBackground;

        View mTipsNetHistory;

        TextView mTvSetNet;

        TextView mTvHistoryRecord;

        TextView mTvDeviceAlias;

        ImageView mIvCloudIcon;

        TextView mTvSharer;

        ImageView mIvSharer;

        /**
         * The fields from here down are filled by initRomUpgradeView and belong to the
         * firmware-upgrade badge and its download, check and failure overlays.
         */
        ImageView mIvRomUpgrade;

        View mCoverDownload;

        NumberProgressBar mNpbDownload;

        TextView mTvDownload;

        View mCoverCheck;

        View mCoverFail;

        TextView mTvCancel;

        TextView mTvRetry;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Ids of the cards drawn with the selection background. Their count decides how a card click
     * is handled. setDeviceSelected replaces the whole list.
     */
    private List<String> mSelectedDeviceIds;

    /**
     * The selected id that gets swapped out when another device is clicked while more than one id
     * is selected.
     */
    private String mPlayViewSelectDeviceId;

    /**
     * Read once at construction and used only to locate thumbnail files.
     */
    private String mAccount;

    public DeviceListRecyclerViewAdapter(Context context, List<Device> devices) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAccount = GlobalPrefs.getPreferences(context).getCurrentAccName();
        mDevices = devices;
        mSelectedDeviceIds = new ArrayList<>();
        mCanRomUpgradeDeviceIds = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mIvBackground = (ImageView) view.findViewById(R.id.iv_card_video);
        viewHolder.mTipsNetHistory = view.findViewById(R.id.layout_cover);
        viewHolder.mTvSetNet = (TextView) view.findViewById(R.id.setWlan);
        viewHolder.mTvHistoryRecord = (TextView) view.findViewById(R.id.history_iv);
        viewHolder.mTvDeviceAlias = (TextView) view.findViewById(R.id.tv_device_alias);
        viewHolder.mIvCloudIcon = (ImageView) view.findViewById(R.id.iv_device_cloud);
        viewHolder.mTvSharer = (TextView) view.findViewById(R.id.tv_sharer);
        viewHolder.mIvSharer = (ImageView) view.findViewById(R.id.iv_sharer);

        initRomUpgradeView(view, viewHolder);
        return viewHolder;
    }

    private void initRomUpgradeView(View view, ViewHolder viewHolder) {
        viewHolder.mIvRomUpgrade = (ImageView) view.findViewById(R.id.iv_rom_upgrade_icon);
        viewHolder.mCoverDownload = view.findViewById(R.id.card_video_cover_rom_update_loading);
        viewHolder.mNpbDownload = (NumberProgressBar) view.findViewById(R.id.npb_download_upload);
        viewHolder.mTvDownload = (TextView) view.findViewById(R.id.tv_download_upload_tips);
        viewHolder.mCoverCheck = view.findViewById(R.id.card_video_cover_rom_update_check);
        viewHolder.mCoverFail = view.findViewById(R.id.card_video_cover_rom_update_failure);
        viewHolder.mTvCancel = (TextView) view.findViewById(R.id.tv_rom_upgrade_cancel);
        viewHolder.mTvRetry = (TextView) view.findViewById(R.id.tv_rom_upgrade_retry);
    }

    /**
     * Does not refresh the list. The device must be non-null because its id is read at once.
     */
    public void setPlayViewSelectDevice(Device device) {
        mPlayViewSelectDeviceId = device.getDeviceId();
    }

    /**
     * A null list clears the current ids in place. Otherwise the list is replaced by the ids of
     * the given devices, and the play-view id changes only when a play-view device is supplied.
     * Either way every row is rebound.
     */
    public void setDeviceSelected(List<com.velravik.video.sdk.platform.entity.Device> selectedDevices,
            com.velravik.video.sdk.platform.entity.Device playViewSelectDevice) {
        if (selectedDevices == null) {
            mSelectedDeviceIds.clear();
        } else {
            mSelectedDeviceIds = DeviceUtils.getDeviceIdList(selectedDevices);
            if (playViewSelectDevice != null) {
                mPlayViewSelectDeviceId = playViewSelectDevice.getDeviceId();
            }
        }
        notifyDataSetChanged();
    }

    private List<String> mCanRomUpgradeDeviceIds;

    /**
     * Only the latest update is kept. processRomUpgrade uses it only for the card whose device id
     * matches it.
     */
    private RomUpdate mRomUpdate;

    /**
     * A null update is ignored. A non-null one is stored even when its device is not in mDevices;
     * indexOf then gives -1 and no row is refreshed.
     */
    public void setRomUpdate(RomUpdate romUpdate) {
        if (romUpdate != null) {
            mRomUpdate = romUpdate;
            int itemIndex = mDevices.indexOf(VelravikApplication.getDevice(mRomUpdate.getDeviceId()));
            if (itemIndex != -1) {
                notifyItemChanged(itemIndex);
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Device device = mDevices.get(position);
        holder.setDeviceId(device.getDeviceId());
        // When device offline, the device is been unselected.
        if (device.getOnlineType() != OnlineType.ONLINE) {
            // Selection is changed as a side effect of binding, so an offline device loses its
            // highlight the next time its row is drawn.
            mSelectedDeviceIds.remove(device.getDeviceId());
        }
        if (mOnItemClickListener != null) {
            holder.mIvBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // One selected id is the one playing device. More are the devices of the
                    // windows, fewer than four when windows are empty or an offline device has
                    // been unselected.
                    if (mSelectedDeviceIds.size() == 0) {
                        mSelectedDeviceIds.add(device.getDeviceId());
                        notifyDataSetChanged();
                        mOnItemClickListener.onItemClick(device, position);
                    } else if (mSelectedDeviceIds.size() == 1) {

                        // Example: with [A] selected, tapping A only shows a toast, while tapping
                        // B makes the list [B] and reports B.
                        if (TextUtils.equals(mSelectedDeviceIds.get(0), device.getDeviceId())) {
                            Toast.makeText(mContext, device.getAlias() + " " + mContext.getString(R.string.pad_is_playing), Toast.LENGTH_SHORT).show();
                        } else {
                            mSelectedDeviceIds.set(0, device.getDeviceId());
                            notifyDataSetChanged();
                            mOnItemClickListener.onItemClick(device, position);
                        }

                    } else if (mSelectedDeviceIds.size() > 1) {
                        // Tapping a device that is already in the window set only shows a toast,
                        // and the selection is unchanged.
                        if (mSelectedDeviceIds.contains(device.getDeviceId())) {
                            Toast.makeText(mContext, device.getAlias() + " " + mContext.getString(R.string.pad_is_playing), Toast.LENGTH_SHORT).show();
                        } else {
                            // With several selections the new device takes the place of the
                            // device shown in the play view and then becomes that device itself.
                            mSelectedDeviceIds.remove(mPlayViewSelectDeviceId);
                            // Example: with [A, B, C] selected and play-view id B, tapping D gives
                            // [A, C, D] and play-view id D. If the play-view id is not in the
                            // list, nothing is removed and the list grows by one.
                            mSelectedDeviceIds.add(device.getDeviceId());
                            mPlayViewSelectDeviceId = device.getDeviceId();
                            notifyDataSetChanged();
                            mOnItemClickListener.onItemClick(device, position);
                        }
                    }
                }
            });
        }

        // Set on every bind so that a recycled holder does not keep another device's highlight.
        if (mSelectedDeviceIds.contains(device.getDeviceId())) {
            holder.mIvBackground.setBackgroundResource(R.drawable.menu_select_bg);
        } else {
            holder.mIvBackground.setBackgroundResource(R.color.white);
        }

        // Offline cards get the cover. Own devices show network-setting and history actions;
        // shared devices open the detail screen instead.
        if (device.getOnlineType() != OnlineType.ONLINE) {
            holder.mTipsNetHistory.setVisibility(View.VISIBLE);

            if (device.isMyDevice()) {
                holder.mTvSetNet.setVisibility(View.VISIBLE);
                holder.mTvHistoryRecord.setVisibility(View.VISIBLE);
                // We show Wifi setting tips icon instead of playing icon. So disable here, then playing cannot be operated.
                holder.mIvBackground.setEnabled(false);

                processSetWifi(holder.mTvSetNet, device);
                processHistoryView(holder.mTvHistoryRecord, device);
            } else {
                holder.mTvSetNet.setVisibility(View.GONE);
                holder.mTvHistoryRecord.setVisibility(View.GONE);

                // For a shared offline device this listener replaces the selection handler set
                // above, so it must come after that block.
                holder.mIvBackground.setEnabled(true);
                holder.mIvBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("deviceId", device.getDeviceId());
                        // The cast requires the adapter to be built with an Activity context.
                        ActivityUtil.startActivityByIntent((Activity) mContext, DeviceDetailActivity.class, intent);
                    }
                });
            }
        } else {
            holder.mTipsNetHistory.setVisibility(View.GONE);
            holder.mIvBackground.setEnabled(true);
        }

        // Sharer icon and owner name appear only on devices shared by another account.
        if (device.isMyDevice()) {
            holder.mIvSharer.setVisibility(View.GONE);
            holder.mTvSharer.setVisibility(View.GONE);
        } else {
            holder.mIvSharer.setVisibility(View.VISIBLE);
            holder.mTvSharer.setVisibility(View.VISIBLE);
            holder.mTvSharer.setText(device.getOwnerAlias());
        }
        holder.mTvDeviceAlias.setText(device.getAlias());
        // The cloud icon needs an own device whose cloud state is OPENED; a missing cloud state
        // hides it.
        if (device.isMyDevice()
                && device.getCloudStateInfo() != null
                && device.getCloudStateInfo().getCloudState() == CloudState.OPENED) {
            holder.mIvCloudIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mIvCloudIcon.setVisibility(View.GONE);
        }

        setThumb(holder.mIvBackground, device.getDeviceId());

        // Same test as the next block. This one shows the upgrade badge, which opens the detail
        // screen; the next one drives the overlays.
        if (device.isMyDevice() && device.getRomCheckInfo() != null && device.getRomCheckInfo().isHasUpdate()) {
            holder.mIvRomUpgrade.setVisibility(View.VISIBLE);
            holder.mIvRomUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", device.getDeviceId());
                    ActivityUtil.startActivityByIntent((Activity) mContext, DeviceDetailActivity.class, intent);
                }
            });
        } else {
            holder.mIvRomUpgrade.setVisibility(View.GONE);
        }

        if (device.isMyDevice() && device.getRomCheckInfo() != null && device.getRomCheckInfo().isHasUpdate()) {
            processRomUpgrade(holder, device);
        } else {
            setRomUpgradeViewGone(holder);
        }
    }

    /**
     * 处理固件升级
     */
    private void processRomUpgrade(final ViewHolder holder, final Device device) {
        // The match ignores case. Cards of other devices, or any card when no update is stored,
        // get every overlay hidden.
        if (mRomUpdate != null && mRomUpdate.getDeviceId().equalsIgnoreCase(device.getDeviceId())) {
            // The card stays disabled while an overlay is up, so it cannot be tapped to play.
            holder.mIvBackground.setEnabled(false);
            RomUpdateInfo.RomUpdateState romUpdateState = mRomUpdate.getRomUpdateState();
            final RomCheckInfo romCheckInfo = device.getRomCheckInfo();
            // The state lists in RomUpgradeUtils decide which overlay is shown. Download and
            // upload share the progress cover and differ only in their tip text.
            if (RomUpgradeUtils.DOWNLOADING_STATE_LIST.contains(romUpdateState)) {
                holder.mCoverDownload.setVisibility(View.VISIBLE);
                // The long byte counts are cast to int for the progress bar.
                holder.mNpbDownload.setMax((int) mRomUpdate.getTotalSize());
                holder.mNpbDownload.setProgress((int) mRomUpdate.getReceivedSize());
                holder.mTvDownload.setText(R.string.downloading_rom_waitting);
                Logger.t("RomUpgrade").e("正在下载固件：" + mRomUpdate.getReceivedSize() * 100f / mRomUpdate.getTotalSize() + "%");

            } else if (RomUpgradeUtils.UPLOADING_STATE_LIST.contains(romUpdateState)) {
                holder.mCoverDownload.setVisibility(View.VISIBLE);
                holder.mNpbDownload.setMax((int) mRomUpdate.getTotalSize());
                holder.mNpbDownload.setProgress((int) mRomUpdate.getReceivedSize());
                holder.mTvDownload.setText(R.string.device_updating_waitting);
                Logger.t("RomUpgrade").e("正在上传固件：" + mRomUpdate.getReceivedSize() * 100f / mRomUpdate.getTotalSize() + "%");

            } else if (RomUpgradeUtils.UPDATING_STATE_LIST.contains(romUpdateState)) {
                holder.mCoverDownload.setVisibility(View.GONE);
                holder.mCoverCheck.setVisibility(View.VISIBLE);
                Logger.t("RomUpgrade").e("正在检查设备上线...");

            } else if (RomUpgradeUtils.SUCCESS_STATE == romUpdateState) {
                setRomUpgradeViewGone(holder);
                holder.mIvRomUpgrade.setVisibility(View.GONE);
                holder.mIvBackground.setEnabled(true);
                romCheckInfo.setCurrentRomVersion(romCheckInfo.getNewestRomVersion());
                romCheckInfo.setHasUpdate(false);

                ToastUtil.showToast(mContext.getString(R.string.update_success));
                Logger.t("RomUpgrade").e("固件升级成功！！！");

            } else if (RomUpgradeUtils.FAILED_STATE_LIST.contains(romUpdateState)) {
                holder.mCoverDownload.setVisibility(View.GONE);
                holder.mCoverCheck.setVisibility(View.GONE);
                holder.mCoverFail.setVisibility(View.VISIBLE);
                Logger.t("RomUpgrade").e("固件升级失败~~~");

                // Cancel hides the overlays directly without notifying the adapter. Clearing the
                // RomCheckInfo keeps the next bind from showing the badge or overlays again.
                holder.mTvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRomUpgradeViewGone(holder);
                        // Change value, the view will hide
                        device.setRomCheckInfo(null);
                        holder.mIvBackground.setEnabled(true);
                    }
                });

                // Retry starts the update again with the same check info. New progress is expected
                // back through setRomUpdate, which rebinds this row.
                holder.mTvRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setRomUpgradeViewGone(holder);
                        ServiceUtils.updateRom(mContext, romCheckInfo);
                    }
                });
            } else {
                setRomUpgradeViewGone(holder);
            }

        } else {
            setRomUpgradeViewGone(holder);
        }
    }

    /**
     * Hides the three overlays but leaves the badge and the card's enabled state alone.
     */
    private void setRomUpgradeViewGone(ViewHolder holder) {
        holder.mCoverDownload.setVisibility(View.GONE);
        holder.mCoverCheck.setVisibility(View.GONE);
        holder.mCoverFail.setVisibility(View.GONE);
    }

    /**
     * Applies only to own cameras, and subscribes to push for the device on each such bind. The
     * history entry needs the cloud state OPENED and opens the SD/cloud video screen in portrait.
     */
    private void processHistoryView(View historyView, final Device device) {
        if (device.isMyDevice() && device.getProductType() == ProductType.CAMERA) {
            VelravikApplication.mContext.subscribePush(device.getDeviceId());
            CloudStateInfo cloudStateInfo = device.getCloudStateInfo();
            if (cloudStateInfo != null
                    && cloudStateInfo.getCloudState() == CloudState.OPENED) {
                historyView.setVisibility(View.VISIBLE);
                historyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NewSDAndCloudVideoActivity.startActivity(mContext, device.getDeviceId(), 1, device.getDeviceType(), 0L, 11,
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
            } else {
                historyView.setVisibility(View.GONE);
            }
        } else {
            historyView.setVisibility(View.GONE);
        }
    }

    /**
     * The classification is computed at bind time and captured by the listener. IPC devices open
     * AddDevicesActivity with the device id. The two DVR/NVR classes open AddDeviceWireFailure in
     * set-net mode without an id. Any other class does nothing on tap.
     */
    private void processSetWifi(View setView, final Device device) {
        final DeviceClassification deviceClass = DeviceUtils.getDeviceClassification(device.getDeviceType());
        setView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deviceClass == DeviceClassification.IPC) {
                    Intent it = new Intent();
                    it.putExtra("SET_TYPE", 2);
                    it.putExtra("deviceId", device.getDeviceId());
                    ActivityUtil.startActivityByIntent((Activity) mContext, AddDevicesActivity.class, it);

                } else if (deviceClass == DeviceClassification.NORMAL_DVR_NVR
                        || deviceClass == DeviceClassification.IRREGULAR_DVR_NVR) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_type", AddDeviceWireFailure.INTENT_TYPE_SET_NET);
                    ActivityUtil.start(mContext, AddDeviceWireFailure.class, intent);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Called after a card tap changes the selection, with the tapped device and its bound
     * position.
     */
    public interface OnItemClickListener {
        public void onItemClick(Device device, int position);
    }

    /**
     * Holders already bound keep whatever click handler they had until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    /**
     * The thumbnail path comes from the account and the device id. Glide loads it with the
     * application instance and shows the default video drawable both while loading and when the
     * file cannot be loaded.
     */
    public void setThumb(ImageView ivCover, String deviceId) {
        String thumbPath = FileUtils.getDeviceThumbAbsolutePath(mAccount, deviceId);
        Glide.with(BaseApplication.getInstance())
                .load("file://" + thumbPath)
                .placeholder(R.drawable.default_video)
                .error(R.drawable.default_video)
                .into(ivCover);
    }

}
