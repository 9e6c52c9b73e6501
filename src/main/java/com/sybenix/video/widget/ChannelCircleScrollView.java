package com.sybenix.video.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.localfile.utils.DensityConverter;
import com.sybenix.video.pad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal scroll view showing one selectable item per channel.
 */
public class ChannelCircleScrollView extends HorizontalScrollView implements View.OnClickListener {

	/**
	 * Listener notified when a channel item is selected.
	 */
	public interface OnItemSelectedListener {

		/**
		 * On item selected.
		 *
		 * @param selectedChannel the selected channel (1-based)
		 */
		void onItemSelected(int selectedChannel);
	}

	private OnItemSelectedListener mListener;
	
	private List<View> mViewList = new ArrayList<>();
	
	private Context ct;
	
	private int mChannelNum;
	
	private int mSelectedChannel;

	/**
	 * Instantiates a new channel circle scroll view.
	 *
	 * @param context the context
	 * @param channalNum the channel count
	 * @param selecetedChannel the initially selected channel (1-based)
	 */
	public ChannelCircleScrollView(Context context, int channalNum, int selecetedChannel) {
		super(context);
		ct = context;
		mChannelNum = channalNum;
		mSelectedChannel = selecetedChannel;
		init();
	}

	private void init() {
		LinearLayout mLinearLayout = new LinearLayout(ct);
		// Fixed 90dp-tall row. Each channel item below is 50dp square with a 5dp right margin.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityConverter.dp2px(ct, 90));
		addView(mLinearLayout, p);
		// Labels run 1..mChannelNum, matching the 1-based selected channel. A selected value
		// outside that range leaves no item selected.
		for (int i = 0; i < mChannelNum; i++) {
			View view = View.inflate(ct, R.layout.item_channel_text, null);
			TextView tv = (TextView) view.findViewById(R.id.channel_tv);
			tv.setText((i + 1) + "");
			if (i + 1 == mSelectedChannel) {
				view.setSelected(true);
			}
			mViewList.add(view);
		}
		for (View view : mViewList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityConverter.dp2px(ct, 50),
					DensityConverter.dp2px(ct, 50));
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
			params.rightMargin = DensityConverter.dp2px(ct, 5);
			mLinearLayout.addView(view, params);
			view.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// mViewList index 0 is channel 1, so the channel is index + 1.
		int postion = mViewList.indexOf(v);
		mSelectedChannel = postion + 1;
		for(int i = 0; i < mViewList.size(); i++){
			if (mSelectedChannel == i + 1) {
				   mViewList.get(i).setSelected(true);
			} else {
				   mViewList.get(i).setSelected(false);
			}
		}	
		// Fires on every click, including a click on the channel that is already selected.
		if (mListener != null) {
			mListener.onItemSelected(mSelectedChannel);
		}
	}

	/**
	 * Sets the on item selected listener.
	 *
	 * @param listener the new on item selected listener
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}
}
