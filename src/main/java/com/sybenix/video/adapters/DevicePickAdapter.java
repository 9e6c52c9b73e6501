/*
 * Lists devices as picker tiles for a video player view and puts the tapped device into the
 * player's selected screen. Each tile shows the device alias, or its ID when the alias is empty,
 * over a cached thumbnail. Offline devices get a dimming cover. A tile is highlighted when its
 * device is already on screen: in the selected screen in single-screen mode, or in any screen
 * otherwise. Tapping an online tile asks the player to switch, redraws the list when needed, then
 * calls the pick listener. Tapping an offline tile only shows a notice.
 */
package com.sybenix.video.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravik.cloud.utils.StringUtils;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.VideoPlayerControlView;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.pad.DeviceUtils;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.util.ListUtils;

import java.util.List;

public class DevicePickAdapter extends BaseAdapter {
    private final VideoPlayerControlView mPlayView;
    /**
     * The caller's list is held by reference. Positions index straight into it, and the whole list
     * is also handed to the player for thumbnail paths when switching.
     */
    private List<Device> mDevPickSourceList;
    private Context mContext;
    private OnItemPickListener mOnItemPickListener;

    public DevicePickAdapter(Context context, final VideoPlayerControlView playView, List<Device> listDev) {
        mDevPickSourceList = listDev;
        mContext = context;
        mPlayView = playView;
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        mOnItemPickListener = listener;
    }

    @Override
    public int getCount() {
        return mDevPickSourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so nothing carries over between rows. The tile
        // stays unhighlighted unless one of the rules below matches.
        View container = View.inflate(mContext, R.layout.video_menu_item, null);
        Device device = mDevPickSourceList.get(position);
        ImageView image = (ImageView) container.findViewById(com.velravik.cloud.R.id.image);
        image.setBackgroundDrawable(null);
        if (mPlayView.getScreenType() == ScreenType.ONE) {
            // In single-screen mode the tile is highlighted only when the selected screen holds a
            // device with this row's ID. An empty selected screen highlights nothing.
            if (mPlayView.getDeviceInScreenBit(mPlayView.getSelectedScreenBit()) != null && StringUtils.isEquals
                    (mPlayView.getDeviceInScreenBit(mPlayView.getSelectedScreenBit()).getDeviceId(), device
                            .getDeviceId())) {
                image.setBackgroundResource(R.drawable.menu_select_bg);
            } else {
                image.setBackgroundDrawable(null);
            }
        } else {
            // In multi-screen mode the tile is highlighted when any screen shows a device with
            // this row's ID. Null entries are empty screens and are skipped.
            List<Device> devlist = mPlayView.getDevicesInScreenBit();
            if (ListUtils.isNotEmpty(devlist)) {
                if (device != null) {
                    for (Device shown : devlist) {
                        if (shown != null && StringUtils.isEquals(shown.getDeviceId(), device.getDeviceId())) {
                            image.setBackgroundResource(R.drawable.menu_select_bg);
                        }
                    }
                }
            }
        }
        // Returning true always consumes the long click, so the click handler below does not also
        // run. It only warns when the device is offline.
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mDevPickSourceList.get(position).getOnlineType() == OnlineType.OFFLINE) {
                    ToastUtil.showToast(R.string.video_device_item_not_online);
                }
                return true;
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is read from the list again at click time, so its online state at
                // that moment decides.
                if (mDevPickSourceList.get(position).getOnlineType() == OnlineType.OFFLINE) {
                    ToastUtil.showToast(R.string.video_device_item_not_online);
                } else {
                    changeSource(mPlayView.getSelectedScreenBit(), position);
                    if (mOnItemPickListener != null) {
                        // The listener runs after every switch attempt on an online device,
                        // including when the device was already on screen and only a toast was
                        // shown.
                        mOnItemPickListener.onItemPicked(v, position);
                    }
                }
            }
        });
        View coverLayout = container.findViewById(R.id.cover);
        TextView deviceName = (TextView) container.findViewById(R.id.video_name);
        deviceName.setText(TextUtils.isEmpty(device.getAlias()) ? device.getDeviceId() : device.getAlias());
        setVideoThumb(device, image, coverLayout);
        return container;
    }

    /**
     * Asks the player to put the device at position into the selected screen. A non-null result is
     * treated as a duplicate: a toast is shown and the list is redrawn. A null result redraws only
     * if the selected screen now holds a device.
     */
    private void changeSource(ScreenBit selectedScreenBit, int position) {
        ScreenBit screenBit = mPlayView.changeDeviceToScreenBit(mDevPickSourceList.get(position), mPlayView
                .getSelectedScreenBit(), DeviceUtils.getDeviceThumbPaths(mContext, mDevPickSourceList));
        //同屏去重
        if (screenBit != null) {
            ToastUtil.showToast(R.string.aleady_in_screen);
        } else {
            if (mPlayView.getDeviceInScreenBit(selectedScreenBit) == null) {
                return;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Offline devices get a visible translucent cover; online devices get a hidden transparent
     * one. A null cover view skips this step. The thumbnail file path is built from the current
     * account name and the device ID. The default image shows while loading and also when the file
     * cannot be loaded.
     */
    public void setVideoThumb(Device device, ImageView image, View coverLayout) {
        if (coverLayout != null) {
            if (device.getOnlineType() == OnlineType.OFFLINE) {
                coverLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent77));
                coverLayout.setVisibility(View.VISIBLE);
            } else {
                coverLayout.setBackgroundColor(mContext.getResources().getColor(com.velravik.localfile.R.color
                        .transparent));
                coverLayout.setVisibility(View.GONE);
            }

        }
        String accId = GlobalPrefs.getPreferences(VelravikApplication.getInstance()).getCurrentAccName();
        String thumbPath = FileUtils.getDeviceThumbAbsolutePath(accId, device.getDeviceId());
        Glide.with(mContext).load("file://" + thumbPath).placeholder(R.drawable.default_video)
                .error(R.drawable.default_video).crossFade().into(image);
    }

    public interface OnItemPickListener {
        void onItemPicked(View view, int position);
    }
}
