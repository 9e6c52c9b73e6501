/*
 * Shows alarm push messages in a list, grouped under date headers by AbstractGroupedAdapter.
 * getView asks the base class whether a position is a header. Headers get the date_divide layout,
 * whose root view is itself the text view. Messages get one of two row layouts, chosen by whether
 * a recording exists, and bindData then fills in the time, device name and title.
 */
package com.sybenix.video.message.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravik.video.comm.entity.PushMsg;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.AbstractGroupedAdapter;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.DateTimeUtils;

public class AlarmMessageAdapter extends AbstractGroupedAdapter<String, PushMsg> {

	public AlarmMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;

		if (isItemHeader(position)) {
			v = getReusableView(convertView, R.layout.date_divide);
			// The cast holds only because the root view of date_divide is a TextView.
			TextView tv = (TextView) v;
			tv.setText(getHeader(position));
		} else {
			PushMsg pushMsg = getItem(position);
			// Rows that have a recording use alarm_msg_item1, and all other rows use
			// alarm_msg_item2.
			if (pushMsg.isHasRecord()) {
				v = getReusableView(convertView, R.layout.alarm_msg_item1);
			} else {
				v = getReusableView(convertView, R.layout.alarm_msg_item2);
			}
			TextView tv_time = (TextView) v.findViewById(R.id.alarm_time);
			TextView tv_did = (TextView) v.findViewById(R.id.device_alias);
			TextView msgType = (TextView) v.findViewById(R.id.msg_type);
			bindData(tv_time, tv_did, msgType, pushMsg);
		}
		return v;
	}

	/**
	 * 数据绑定
	 */
	private void bindData(TextView tv_time, TextView tv_did, TextView msgType,
			PushMsg pushMsg) {
		String addTime = pushMsg.getAlarmTime();
		addTime = DateTimeUtils.getDateTime(addTime, "HH:mm:ss", null);
		tv_time.setText(addTime);
		// When the application does not know the device, the raw alarm device id is shown in place
		// of its alias.
		tv_did.setText(VelravikApplication.getDevice(pushMsg.getAlarmDeviceId())==null?pushMsg.getAlarmDeviceId():VelravikApplication.getDevice(pushMsg.getAlarmDeviceId()).getAlias());
		msgType.setText(pushMsg.getMsgTitle());
	}

}
