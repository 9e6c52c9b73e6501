/*
 * Drives a RecyclerView of platform system messages grouped under date headers. Headers use
 * date_divide, and every message position gets type TYPE_ITEM_NO_VIDEO and the sys_msg_item
 * layout. onBindViewHolder shows an unread marker and, for share-added or share-cancelled
 * messages, builds a sentence with highlighted names that opens AccountActivity when tapped. It
 * also shows the cached device thumbnail, which opens device settings. Tapping a row marks it read
 * locally, redraws it and reports the read state through Session. Both launches cast the context
 * to Activity, so the adapter must be built with an Activity.
 */
package com.sybenix.video.message.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.SystemMsgType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.SystemMsg;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.AccountActivity;
import com.sybenix.video.adapters.AbstractGroupedRecyleAdapter;
import com.sybenix.video.device.activities.DeviceSettingsActivity;
import com.sybenix.video.device.engine.task.obtianDeviceThumb.PreObtainDeviceThumbTask;
import com.sybenix.video.device.engine.task.obtianDeviceThumb.PreObtainDeviceThumbTaskManager;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.DeviceInfo;
import com.sybenix.video.util.FileUtils;

public class SystemMessageRecycleAdapter extends
        AbstractGroupedRecyleAdapter<String, SystemMsg> {

    private static final int TYPE_ITEM_NO_VIDEO = 1;
    private static final int TYPE_ITEM_HAS_VIDEO = 2;
    private static final int TYPE_HEADER = 3;

    /**
     * Computed once in the constructor, this flag chooses between the two sentence layouts built
     * in onBindViewHolder.
     */
    private boolean isCN;

    public SystemMessageRecycleAdapter(Context context) {
        super(context);
        isCN= DeviceInfo.isLocalCN(context);
    }

    /**
     * Does nothing when there is no session. Otherwise it sends the read flag with type argument
     * 0. All three callbacks are empty, so a failed request leaves only the local flag set.
     */
    public void setHasReaded(int position, String msgId){
      if(Session.getSession()!=null){
          Session.getSession().setPushMsgRead(0,msgId, new PlatformResultHandler() {
              @Override
              public void onSuccess(PlatformResult arg0) {

              }

              @Override
              public void onOtherFailure(PlatformResult arg0, HttpException arg1) {

              }

              @Override
              public void onCommandExecFailure(PlatformResult arg0, int arg1) {

              }
          });
       }
    }

    /**
     * @return 点击后将消息标为已读
     */
    public View.OnClickListener getReadListener(final int position, final String msgId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag is set and the row redrawn before the server call, so the unread
                // marker disappears at once whatever the reply.
                getItem(position).setHasRead(true);
                notifyItemChanged(position);
                setHasReaded(position,msgId);

            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHodler, final int position) {
        final VH holder = (VH) viewHodler;
        if (isItemHeader(position)) {
            // Each bind gives the header text view new layout params: full width, with height
            // wrapping its text.
            holder.mDate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.mDate.setText(getHeader(position));
        } else {
            final SystemMsg systemMsg = getItem(position);
            holder.itemView.setOnClickListener(getReadListener(position, systemMsg.getMsgId()));
            // Recycled holders may have the marker hidden, so it is shown again here and hidden
            // only for read messages.
            holder.mHasRead.setVisibility(View.VISIBLE);
            if(systemMsg.isHasRead()){
                holder.mHasRead.setVisibility(View.INVISIBLE);
            }
            // Likewise the picture shows and the text opens nothing until a type below says so.
            holder.mScreenShot.setVisibility(View.VISIBLE);
            // Clears any account listener left from an earlier share message, so other types have
            // no text click.
            holder.mMsg.setOnClickListener(null);
            if(systemMsg.getSystemMsgType()== SystemMsgType.ADD_SHARE){
                holder.mTitle.setText( systemMsg.getShareMsg().getDeviceAlias());
               SpannableStringBuilder style;
                if (isCN){
                    // The sentence is assembled from string resources around the user name and
                    // device alias. The highlight starts just after the user prefix and spans the
                    // user name. For example, with a 2-character prefix and the user name "ann",
                    // it covers characters 2 to 5.
                    String msg= context.getString(R.string.user)+systemMsg.getShareMsg().getUserName()+context.getString(R.string.device_have_been_shared)+systemMsg.getShareMsg().getDeviceAlias()+context.getString(R.string.have_shared_to_you);
                    style = new SpannableStringBuilder(msg);
                    // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also be
                    // coloured, while text inserted at its start would not.
                    style.setSpan(new ForegroundColorSpan(holder.mMsg.getContext().getResources().getColor(R.color.light_blue) ),
                            context.getString(R.string.user).length(),context.getString(R.string.user).length()+systemMsg.getShareMsg().getUserName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }else{
                    // In this form the user name comes first, so the highlight runs from 0 to the
                    // name's length.
                    style = new SpannableStringBuilder(systemMsg.getShareMsg().getUserName()+context.getString(R.string.private_share_with_you));
                    style.setSpan(new ForegroundColorSpan(holder.mMsg.getContext().getResources().getColor(R.color.light_blue) ),
                            0,systemMsg.getShareMsg().getUserName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.mMsg.setText(style);
                holder.mMsg.setOnClickListener(getAccountListener(systemMsg.getShareMsg().getUserName()));
            }else if(systemMsg.getSystemMsgType()== SystemMsgType.CANEL_SHARE){
                holder.mTitle.setText(systemMsg.getShareMsg().getDeviceAlias());
                SpannableStringBuilder style ;
                if(isCN){
                    // Two spans are set: one for the alias after the device prefix, and one for
                    // the user name after the prefix, alias and has_been. For example, with a
                    // 2-character prefix, alias "Cam" and a 2-character has_been, the spans are 2
                    // to 5 and 7 onwards for the name's length.
                    String msg = context.getString(R.string.device)+systemMsg.getShareMsg().getDeviceAlias()+context.getString(R.string.has_been)+systemMsg.getShareMsg().getUserName()+context.getString(R.string.cancel_share);
                    style = new SpannableStringBuilder(msg);
                    style.setSpan(new ForegroundColorSpan(holder.mMsg.getContext().getResources().getColor(R.color.light_blue) ),
                            context.getString(R.string.device).length(),(context.getString(R.string.device)+systemMsg.getShareMsg().getDeviceAlias()).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(holder.mMsg.getContext().getResources().getColor(R.color.light_blue) ),
                            (context.getString(R.string.device)+systemMsg.getShareMsg().getDeviceAlias()+context.getString(R.string.has_been)).length(),
                            (context.getString(R.string.device)+systemMsg.getShareMsg().getDeviceAlias()+context.getString(R.string.has_been)).length()+systemMsg.getShareMsg().getUserName().length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }else{
                    // Three spaces separate the user name from the alias, and only the user name
                    // is highlighted.
                    style = new SpannableStringBuilder(context.getString(R.string.cancle_share_to)+systemMsg.getShareMsg().getUserName()+"   "+systemMsg.getShareMsg().getDeviceAlias());
                    style.setSpan(new ForegroundColorSpan(holder.mMsg.getContext().getResources().getColor(R.color.light_blue) ),
                            context.getString(R.string.cancle_share_to).length(),(context.getString(R.string.cancle_share_to)+systemMsg.getShareMsg().getUserName()).length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.mMsg.setText(style);
                holder.mMsg.setOnClickListener(getAccountListener(systemMsg.getShareMsg().getUserName()));
            }  else if (systemMsg.getSystemMsgType()==SystemMsgType.OTHERS){
                holder.mTitle.setText("");
                holder.mMsg.setText("");
                holder.mScreenShot.setVisibility(View.GONE);
            } else{
                holder.mTitle.setText("");
                holder.mMsg.setText("");
                holder.mScreenShot.setVisibility(View.GONE);
            }
            // A refresh task is queued for IPC devices the application knows. The cached bitmap is
            // shown now, or default_device when none is cached yet or the device is unknown.
            Device device = VelravikApplication.getDevice(systemMsg.getDeviceId());
            if(device!=null){
                getDeviceThumb(device);
                Bitmap bitmap = FileUtils.getDeviceThumb(device.getDeviceId());
                if (bitmap == null) {
                    holder.mScreenShot.setImageResource(R.drawable.default_device);
                }else{
                    holder.mScreenShot.setImageBitmap(bitmap);
                }
            }else{
                holder.mScreenShot.setImageResource(R.drawable.default_device);
            }
            // The device is looked up again at tap time. A device the application no longer knows
            // does nothing, and a known one opens DeviceSettingsActivity with its id as the
            // "deviceId" extra.
            holder.mScreenShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Device device = VelravikApplication.getDevice(systemMsg.getDeviceId());
                    if(device!=null){
                        Intent intent = new Intent();
                        intent.putExtra("deviceId",systemMsg.getDeviceId());
                        ActivityUtil.startActivityByIntent((Activity) context, DeviceSettingsActivity.class, intent);
                    }
                }
            });

        }
    }

    /**
     * Opens AccountActivity with the tapped user name as the "account" extra.
     */
    public View.OnClickListener getAccountListener(final String account){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent();
                intent.putExtra("account",account);
                ActivityUtil.startActivityByIntent((Activity) context, AccountActivity.class, intent);
            }
        };
    }
    /**
     * Runs on every bind of a known device, but queues a thumbnail task only for IPC devices. The
     * current account name is read from preferences on each call.
     */
    private void getDeviceThumb(Device dev) {
        if (dev.getDeviceType() == DeviceType.IPC) {
            PreObtainDeviceThumbTaskManager.getInstance().executorTask(
                    new PreObtainDeviceThumbTask(GlobalPrefs
                            .getPreferences(context).getCurrentAccName(), dev.getDeviceId(),
                            false));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only headers and TYPE_ITEM_NO_VIDEO are inflated, because getItemViewType never returns
        // TYPE_ITEM_HAS_VIDEO.
        View v = null;
        switch (viewType) {
            case TYPE_HEADER:
                v = getReusableView(v, R.layout.date_divide);
                break;
            case TYPE_ITEM_NO_VIDEO:
                v = getReusableView(v, R.layout.sys_msg_item);
                break;
            default:
                break;
        }
        return new VH(v);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Headers get TYPE_HEADER, and every other position gets TYPE_ITEM_NO_VIDEO whatever the
        // message holds.
        return isItemHeader(position) ?TYPE_HEADER:
               TYPE_ITEM_NO_VIDEO;
    }

    /**
     * findViewById returns null for ids missing from the inflated layout. Header holders therefore
     * carry only mDate, and message holders carry only the ids present in sys_msg_item.
     */
    class VH extends RecyclerView.ViewHolder {
        private ImageView mScreenShot;
        private ImageView mHasRead;
        private TextView mTitle;
        private TextView mMsg;
        private TextView mDate;

        public VH(View v){
            super(v);
            mScreenShot = (ImageView) v.findViewById(R.id.video);
            mHasRead = (ImageView) v.findViewById(R.id.hasRead);
            mTitle = (TextView) v.findViewById(com.velravik.cloud.R.id.title);
            mMsg = (TextView) v.findViewById(R.id.msg);
            mDate = (TextView) v.findViewById(R.id.date);
        }
    }
    /**
     * Returns the first message position whose device id equals deviceId, or -1 when none matches.
     * Concatenating with "" turns a null device id into "null", and deviceId itself must not be
     * null because equals is called on it.
     */
    public int getPosition(String deviceId){
        int size = items.size();
        for(int i=0;i<size;i++){
            Object object = items.get(i);
            if(object instanceof SystemMsg){
                SystemMsg systemMsg = (SystemMsg)object;
                if(deviceId.equals(systemMsg.getDeviceId()+"")){
                    return i;
                }
            }
        }
        return -1;
    }

}
