/*
 * Binds device search results to cards in a RecyclerView. Each card shows a masked owner name, the
 * device ID, model, maker and photo, plus at most one status label chosen from the device's add
 * and online state. An online device that nobody has added gets an add button. That button passes
 * the device ID on to the add-success screen and closes the search result screen. The context must
 * therefore be that search result activity.
 */
package com.sybenix.video.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravik.common.BaseApplication;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.activities.AddDeviceSuccessActivity;
import com.sybenix.video.device.activities.SearchDeviceResultActivity;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ListUtils;

import java.util.List;

public class DeviceRecyclerViewAdapter extends RecyclerView.Adapter<DeviceRecyclerViewAdapter.DeviceHolder> {
    private List<SuperDevice> mDatalist;
    private Context mContext;

    public DeviceRecyclerViewAdapter(List<SuperDevice> data, Context context) {
        this.mDatalist = data;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return ListUtils.getCount(mDatalist);
    }

    @Override
    public void onBindViewHolder(DeviceHolder deviceHolder, int position) {
        // The owner name is masked first. It is replaced below with the unknown-owner text when
        // the device is online and not yet added.
        deviceHolder.owner.setText(encodeAccount(mDatalist.get(position).getDeviceAddState().getOwnerName()));
        deviceHolder.ID.setText(mDatalist.get(position).getDeviceId());
        // Model and maker fall back to empty text when the device has no extra info.
        deviceHolder.model.setText(mDatalist.get(position).getDeviceOtherInfo() == null ? "" : mDatalist.get(position).getDeviceOtherInfo().getProductCode());
        deviceHolder.maker.setText(mDatalist.get(position).getDeviceOtherInfo() == null ? "" : mDatalist.get(position).getDeviceOtherInfo().getFacName());
        // Holders are recycled, so all four status labels are hidden before one is chosen.
        // Otherwise a label from an earlier item could stay visible.
        resetButtonState(deviceHolder);
        // Only the first matching branch applies. An online, unadded device gets the add button.
        // Any offline device shows the loading label, whatever its add type. Otherwise the label
        // follows who added the device. An online device with any other add type shows no label.
        if (mDatalist.get(position).getDeviceAddState().getAddType() == AddType.NO_ADDED && mDatalist.get(position)
                .getDeviceAddState().getOnlineType() == OnlineType.ONLINE) {
            deviceHolder.owner.setText(R.string.dev_info_unknow);
            addDevice(deviceHolder, position);

        } else if (mDatalist.get(position).getDeviceAddState().getOnlineType() == OnlineType.OFFLINE) {
            deviceHolder.loading.setVisibility(View.VISIBLE);
        } else if (mDatalist.get(position).getDeviceAddState().getAddType() == AddType.ADDED_BY_ME) {
            deviceHolder.hasAdded.setVisibility(View.VISIBLE);
        } else if (mDatalist.get(position).getDeviceAddState().getAddType() == AddType.ADDED_BY_OTHER) {
            deviceHolder.otherAdded.setVisibility(View.VISIBLE);
        }
        // The icon is reset to the default image first, so a recycled card does not keep the
        // previous device's photo. With no extra info, the default image stays.
        deviceHolder.deviceIv.setImageResource(R.drawable.default_device);
        if(mDatalist.get(position).getDeviceOtherInfo() != null) {
            Glide.with(BaseApplication.getInstance()).load(mDatalist.get(position).getDeviceOtherInfo().getPhotoPath())
                    .placeholder(R.drawable.default_device).error(R.drawable.default_device).dontAnimate().into
                    (deviceHolder.deviceIv);
        }
    }

    private String encodeAccount(String accName) {
        // Addresses of 7 or more characters keep the first 3, drop the next 4 and keep the rest;
        // shorter ones are masked like other names.
        if (accName.contains("@") && accName.length() >= 7) {
            String head = accName.substring(0, 3);
            int index = head.length() + 4;
            String tail = accName.substring(index, accName.length());
            return head + "****" + tail;
        }
        if (accName.length() >= 8) {
            String head = accName.substring(0, 4);
            String tail = accName.substring(8, accName.length());
            return head + "****" + tail;
        } else if (accName.length() < 8 && accName.length() > 3) {
            String head = accName.substring(0, 3);
            return head + "****";
        } else {
            return accName;
        }
    }

    /**
     * Shows the add button. Its click handler uses the position captured when this card was bound.
     */
    private void addDevice(DeviceHolder deviceHolder, final int position) {
        deviceHolder.canAdd.setVisibility(View.VISIBLE);
        deviceHolder.canAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the current activity's intent with the device ID added, so the success
                // screen also receives the search screen's extras. mContext is cast to
                // BetterDefaultActivity, Activity and SearchDeviceResultActivity, so it must be a
                // SearchDeviceResultActivity.
                Intent intent = ((BetterDefaultActivity) mContext).getCurrentIntent();
                intent.putExtra("deviceId", mDatalist.get(position).getDeviceId());
                // The search activity is registered as the active context under its class name
                // before it is finished below.
                VelravikApplication.mContext.setActiveContext(SearchDeviceResultActivity.class.getName(), mContext);
                ActivityUtil.startActivityByIntent((Activity)mContext, AddDeviceSuccessActivity.class, intent);
                ((SearchDeviceResultActivity)mContext).finish();
            }
        });
    }

    private void resetButtonState(DeviceHolder deviceHolder) {
        deviceHolder.canAdd.setVisibility(View.INVISIBLE);
        deviceHolder.otherAdded.setVisibility(View.INVISIBLE);
        deviceHolder.loading.setVisibility(View.INVISIBLE);
        deviceHolder.hasAdded.setVisibility(View.INVISIBLE);

    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view is inflated against the parent without attaching, because RecyclerView attaches
        // item views itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.device_card, viewGroup,
                false);
        return new DeviceHolder(itemView);
    }

    /**
     * Looks up a card's views once per holder, so binding only sets text, visibility and images.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        public TextView owner, ID, model, maker, hasAdded, loading, canAdd, otherAdded;
        public ImageView deviceIv;

        public DeviceHolder(View v) {
            super(v);
            this.owner = (TextView) v.findViewById(R.id.owner);
            this.ID = (TextView) v.findViewById(R.id.ID_value);
            this.model = (TextView) v.findViewById(R.id.type_value);
            this.maker = (TextView) v.findViewById(R.id.maker_value);
            this.hasAdded = (TextView) v.findViewById(R.id.hasAdded);
            this.loading = (TextView) v.findViewById(R.id.loading);
            this.canAdd = (TextView) v.findViewById(R.id.canAdd);
            this.otherAdded = (TextView) v.findViewById(R.id.otherAdded);
            this.deviceIv = (ImageView) v.findViewById(R.id.device_icon);
        }
    }
}
