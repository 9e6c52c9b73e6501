/*
 * Shows system push messages in a list, grouped under date headers by AbstractGroupedAdapter.
 * Headers reuse the date_divide text view, and each message row uses sys_msg_item, where bindData
 * fills in the title and body.
 */
package com.sybenix.video.message.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velravik.video.comm.entity.PushMsg;
import com.sybenix.video.adapters.AbstractGroupedAdapter;
import com.sybenix.video.pad.R;

public class SystemMessageAdapter extends AbstractGroupedAdapter<String, PushMsg> {

	public SystemMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (isItemHeader(position)) {
			v = getReusableView(convertView, R.layout.date_divide);
			TextView tv = (TextView) v;
			tv.setText(getHeader(position));
		} else {
			PushMsg pushMsg = getItem(position);
			v = getReusableView(convertView, R.layout.sys_msg_item);
			// The title view id comes from the com.velravik.cloud resource class, unlike the other
			// ids.
			TextView tvTitle = (TextView) v.findViewById(com.velravik.cloud.R.id.title);
			TextView tvMsg = (TextView) v.findViewById(R.id.msg);
			bindData(tvTitle, tvMsg, pushMsg);
		}
		return v;
	}

	/**
	 * 数据绑定
	 */
	private void bindData(TextView tvTitle, TextView tvMsg, PushMsg pushMsg) {
		String title = pushMsg.getMsgTitle();
		// A null or empty title is replaced with "", so the title view is always cleared.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		tvTitle.setText(title);
		String msg = pushMsg.getMsgBody();
		// Concatenating with "" means a null body is shown as the text "null".
		tvMsg.setText(msg + "");
	}

}
