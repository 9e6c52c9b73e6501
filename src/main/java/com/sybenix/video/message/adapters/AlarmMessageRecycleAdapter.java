/*
 * Drives a RecyclerView of alarm push messages grouped under date headers by
 * AbstractGroupedRecyleAdapter. getItemViewType sorts each position into a header, a message with
 * a recording, or a message without one. onCreateViewHolder inflates the matching layout into a VH
 * that caches its views. onBindViewHolder fills in the date text, or the time, device name,
 * localized alarm type and, for recorded messages, a thumbnail. Tapping a row or a thumbnail marks
 * the message read, calls setPlay(true) on the hosting AlarmMessageActivity and opens
 * WarningVideoActivity2, so the context must be an AlarmMessageActivity.
 */
package com.sybenix.video.message.adapters;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.comm.constant.PushMsgType;
import com.velravik.video.comm.entity.PushMsg;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.AbstractGroupedRecyleAdapter;
import com.sybenix.video.message.activities.AlarmMessageActivity;
import com.sybenix.video.message.activities.WarningVideoActivity2;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;
import com.sybenix.video.util.FileUtils;

public class AlarmMessageRecycleAdapter extends
        AbstractGroupedRecyleAdapter<String, PushMsg> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_ITEM_NO_VIDEO = 1;
    private static final int TYPE_ITEM_HAS_VIDEO = 2;
    private static final int TYPE_HEADER = 3;

    /**
     * Read once when the adapter is built, so a later account switch does not change it.
     */
    String mAccount;

    public AlarmMessageRecycleAdapter(Context context) {
        super(context);
        mAccount = GlobalPrefs.getPreferences(context).getCurrentAccName();
    }

    /**
     * The listener acts only when the application knows the device. An empty record path opens
     * file-storage playback, keyed by the creation time, which Long.parseLong requires to be a
     * numeric string. Otherwise stream-storage playback opens and receives the whole message.
     */
    public View.OnClickListener getItemOnClick(final int position,
            final PushMsg pushMsg) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read flag is set on the item found at the bound position when the click
                // happens. The adapter is not notified, so the row is not redrawn here.
                getItem(position).setRead(true);
                if (VelravikApplication.getDevice(pushMsg.getDeviceId()) != null) {
                    if (TextUtils.isEmpty(pushMsg.getRecordPath())) {
                        ((AlarmMessageActivity) context).setPlay(true);
                        WarningVideoActivity2.startActivityForFileStorage(context, pushMsg.getDeviceId(), Long.parseLong(pushMsg.getCreateTime()), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else{
                        ((AlarmMessageActivity) context).setPlay(true);
                        WarningVideoActivity2.startActivityForStreamStorage(context, pushMsg.getDeviceId(), pushMsg, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHodler, final int position) {
        // The cast holds because onCreateViewHolder always returns a VH.
        VH holder = (VH) viewHodler;
        if (isItemHeader(position)) {
            holder.mDate.setText(getHeader(position));
        } else {
            final PushMsg pushMsg = getItem(position);
            // Recycled holders keep old listeners, so the listener is replaced on every bind to
            // point at this position and message.
            holder.itemView.setOnClickListener(getItemOnClick(position, pushMsg));
            String addTime = pushMsg.getCreateTime();
            // The creation-time string is reformatted by DateTimeUtils to hours, minutes and
            // seconds.
            addTime = DateTimeUtils.getDateTime(addTime, "HH:mm:ss", null);
            holder.mAlarmTime.setText(addTime);
            String devName = VelravikApplication
                    .getDevice(pushMsg.getDeviceId()) == null ? pushMsg
                    .getDeviceId() : VelravikApplication
                    .getDevice(pushMsg.getDeviceId()).getAlias();
            // String concatenation turns a null name into the text "null" rather than passing null
            // to setText.
            holder.mDeviceAlias.setText(devName + "");
            // Maps each known PushMsgType to its label. Any type not listed falls through to
            // alarm_nearby.
            if (PushMsgType.INFRARED == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_infrared);
            } else if (PushMsgType.SOUND == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_sound);
            } else if (PushMsgType.MOTION == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_motion);
            } else if (PushMsgType.GLASS_BROKEN == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_glass_broken);
            } else if (PushMsgType.DOOR_MAGNETIC_OPEN == pushMsg.getMsgType()) {
                holder.mMsgType
                        .setText(R.string.alarm_type_door_magnetic_open);
            } else if (PushMsgType.VISITOR == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_visitor);
            } else if (PushMsgType.LOW_BATTERY == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_low_battery);
            } else if (PushMsgType.SYSTEM == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_system);
            } else if (PushMsgType.BATTERY_POWERED == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_battery_powered);
            } else if (PushMsgType.DEV_OFFLINE == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_dev_offline);
            } else if (PushMsgType.DEV_ONLINE == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_dev_online);
            } else if (PushMsgType.DISK_NO_FORMAT == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_disk_no_format);
            } else if (PushMsgType.DISKERR == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_diskerr);
            } else if (PushMsgType.DISKFULL == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_diskfull);
            } else if (PushMsgType.PASSWD_INCORRECT == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_passwd_incorrect);
            } else if (PushMsgType.SOS == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_sos);
            } else if (PushMsgType.VLOST == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_vlost);
            } else if (PushMsgType.VMASK == pushMsg.getMsgType()) {
                holder.mMsgType.setText(R.string.alarm_type_vmask);
            } else {
                holder.mMsgType.setText(R.string.alarm_nearby);
            }

            // Nothing here hides the thumbnail for messages without a recording. It does not need
            // to, because RecyclerView reuses a holder only for the same view type, and recorded
            // and unrecorded messages have different types.
            if (pushMsg.isHasRecord()) {
                holder.mScreenShot.setVisibility(View.VISIBLE);
                // The thumbnail is loaded from a local file path built from the message id. The
                // application context is used, so the load is not tied to the activity.
                // default_video is shown while the image loads and when loading fails.
                Glide.with(context.getApplicationContext())
                .load("file://" + FileUtils.getRecordThumbPath(pushMsg.getMsgId()))
                .crossFade()
                .error(R.drawable.default_video)
                .placeholder(R.drawable.default_video)
                .into(holder.mScreenShot);
                // This does the same as the row click, except that it does not first check that
                // the device is known.
                holder.mScreenShot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItem(position).setRead(true);
                        if (TextUtils.isEmpty(pushMsg.getRecordPath())) {
                            ((AlarmMessageActivity) context).setPlay(true);
                            WarningVideoActivity2.startActivityForFileStorage(context, pushMsg.getDeviceId(), Long.parseLong(pushMsg.getCreateTime()), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }else{
                            ((AlarmMessageActivity) context).setPlay(true);
                            WarningVideoActivity2.startActivityForStreamStorage(context, pushMsg.getDeviceId(), pushMsg, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No existing view is passed, so getReusableView receives null to reuse.
        View v = null;
        switch (viewType) {
            case TYPE_HEADER:
                v = getReusableView(v, R.layout.date_divide);
                break;
            case TYPE_ITEM_NO_VIDEO:
            case TYPE_ITEM_HAS_VIDEO:
                // Both message types share alarm_msg_item1. Their separate type codes still keep
                // recorded and unrecorded holders apart.
                v = getReusableView(v, R.layout.alarm_msg_item1);
                break;
            default:
                break;
        }
        return new VH(v);
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end of items yields 0, which is none of the three type codes.
        if (items.size() <= position)
            return 0;
        Object item = items.get(position);
        // items holds both header strings and PushMsg objects, so the header check must come
        // before the cast.
        return isItemHeader(position) ? TYPE_HEADER :
                ((PushMsg)item).isHasRecord() ? TYPE_ITEM_HAS_VIDEO : TYPE_ITEM_NO_VIDEO;
    }

    /**
     * findViewById returns null for ids missing from the inflated layout. A header holder
     * therefore has only mDate set, and a message holder has only the ids present in
     * alarm_msg_item1.
     */
    class VH extends RecyclerView.ViewHolder {
        private TextView mAlarmTime;
        private TextView mDeviceAlias;
        private TextView mMsgType;
        private ImageView mScreenShot;
        private TextView mDate;

        public VH(View v){
            super(v);
            mScreenShot = (ImageView) v.findViewById(R.id.video);
            mAlarmTime = (TextView) v.findViewById(R.id.alarm_time);
            mDeviceAlias = (TextView) v.findViewById(R.id.device_alias);
            mMsgType = (TextView) v.findViewById(R.id.msg_type);
            mDate = (TextView) v.findViewById(R.id.date);
        }
    }

    /**
     * Scans every position in order and skips headers. It returns the first message whose id
     * equals msgId, or -1 when none matches. For example, with items [header, msgA, msgB], looking
     * up msgB's id returns 2.
     */
    public int getPosition(String msgId){
        int size = items.size();
        for(int i=0;i<size;i++){
            Object object = items.get(i);
            if(object instanceof PushMsg){
                PushMsg pushMsg = (PushMsg)object;
                if(pushMsg.getMsgId().equals(msgId)){
                    return i;
                }
            }
        }
        return -1;
    }
}
