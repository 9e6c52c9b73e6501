/*
 * Plays DVR/NVR devices through one multi-screen control view and passes its connection,
 * video-state and screen-selection callbacks into the base fragment's cover views, title and
 * listeners. prepareData loads and sorts the device list and starts in MULTI mode. initView then
 * registers the callbacks and sets the source, while onResume and changeSource reapply a screen
 * layout. processChannel builds channel data and shows a channel list, and a click on a channel
 * maps it onto a screen bit. The flag mIsChannelSelectViewShowing is read by the callbacks, back
 * handling and orientation change so that each one closes the list first.
 */
package com.sybenix.video.pad.play;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.ipc.player.VideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.listener.OnScreenSelectedListener;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.platform.entity.Device;
import com.sybenix.video.adapters.DvrChannelPagerAdapter;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.pad.DeviceUtils;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.VelravikRecordFileUtil;
import com.sybenix.video.util.FileUtils;
import com.sybenix.video.widget.InterListView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DvrNvrPlayFragment extends BasePlayFragment implements
		DvrChannelPagerAdapter.OnChannelClickListener {

	private VideoPlayerDvrNvrControlView mViewPlayDvrNvr;

	private InterListView mChannelListview;
	private DvrChannelPagerAdapter mChannelListviewAdapter;
	/**
	 * Channel numbers offered in the list, starting at 1; the same list object is handed to the
	 * adapter, so resumeChannels refills it in place rather than replacing it.
	 */
	private List<Integer> mChannelList = new ArrayList<Integer>();
	/**
	 * Maps a 0-based screen index to the channel shown there; resumeChannels puts channels 1 to 4
	 * at keys 0 to 3.
	 */
	private SparseIntArray mSelectedChannels = new SparseIntArray();
	/**
	 * 标识频道选择view是否正在显示
	 * */
	private boolean mIsChannelSelectViewShowing = false;

	public static DvrNvrPlayFragment newInstance() {
		DvrNvrPlayFragment fragment = new DvrNvrPlayFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void prepareData() {
		// initView takes element 0 of this list when no device is set, so the list must not be
		// empty at that point.
		mDeviceList = DeviceUtils.getSdkDvrNvrList();
		DeviceUtils.sortSdkDeviceList(mDeviceList);// 设备排序
		mScreenType = ScreenType.MULTI;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dvr_nvr_play, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setSwitchScreen();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		mViewPlayDvrNvr = (VideoPlayerDvrNvrControlView) view
				.findViewById(R.id.view_play_dvr_nvr);
		mViewPlayDvrNvr
				.setOnConnStateChangedListener(new OnConnStateChangedInCtrlListener() {
					@Override
					public void connect(Device device, ConnState state,
							ScreenBit screen) {
						// Only failed or intermediate states are forwarded to the outer listener;
						// CONN_SUCCESS is not reported from here.
						if (state != ConnState.CONN_SUCCESS
								&& DvrNvrPlayFragment.this.mOnConnStateChangeListener != null) {
							DvrNvrPlayFragment.this.mOnConnStateChangeListener
									.onConnStateChange(device, state, screen);
						}
					}
				});
		mViewPlayDvrNvr
				.setOnVideoStateChangedListener(new OnVideoStateChangedInCtrlListener() {
					@Override
					public void onChanged(Device device, VideoState state,
							ScreenBit screen) {
						Logger.e("DvrNvr播放器VideoState改变:" + "设备->"
								+ device.getAlias() + "，视频状态->" + state
								+ ", 第几分屏->" + screen);
						// The playing flag follows whichever screen reported last. Cover views
						// appear only in single-screen mode while playing and while the channel
						// list is closed; multi-screen modes always hide them.
						if (state == VideoState.PLAYING) {
							setIsPlaying(true);
						} else {
							setIsPlaying(false);
						}
						if (mScreenType == ScreenType.ONE) {
							if (state == VideoState.PLAYING) {
								if (!isChannelSelectViewShowing()) {
									setCoverViewsVisible(true, mScreenType);
								}
							} else {
								setCoverViewsVisible(false, mScreenType);
							}
						}
						else {
							setCoverViewsVisible(false, mScreenType);
						}
						changeDevInfoTitleVisibility();
					}
				});
		mViewPlayDvrNvr
				.setOnScreenSelectedListener(new OnScreenSelectedListener() {
					@Override
					public void onScreenSelected(Device device, ScreenBit screen) {
						// An open channel list is closed first, so a screen tap never leaves both
						// the list and the cover views showing.
						if (isChannelSelectViewShowing()) {
							changeChannelSelectViewVisibility(View.GONE);
						}
						Logger.e("第几分屏被选中->" + screen + ", 屏幕类型->"
								+ DvrNvrPlayFragment.this.mScreenType);
						// In either screen type a tap toggles the cover views, based on the base
						// class's mCoverViewsVisible.
						if (DvrNvrPlayFragment.this.mScreenType == ScreenType.ONE) {
							if (DvrNvrPlayFragment.this.mCoverViewsVisible) {
								setCoverViewsVisible(false, mScreenType);
							} else {
								setCoverViewsVisible(true, mScreenType);
							}
						}
						else {
							if (DvrNvrPlayFragment.this.mCoverViewsVisible) {
								setCoverViewsVisible(false, mScreenType);
							} else {
								setCoverViewsVisible(true, mScreenType);
							}
						}
					}

					/**
					 * 分屏模式发生变化的时候，保存当前的分屏模式并通知监听者
					 * */
					@Override
					public void onScreenTypeChanged(ScreenType type,
							ScreenBit currentScreenBit) {
						// The new type is stored first because setCoverViewsVisible, the outer
						// listener and the button state below all read mScreenType.
						mScreenType = type;
						if (isChannelSelectViewShowing()) {
							changeChannelSelectViewVisibility(View.GONE);
						}
						Logger.e("普通的DvrNvr屏幕状态改变：切换到第几分屏->" + currentScreenBit
								+ ", 屏幕类型->"
								+ DvrNvrPlayFragment.this.mScreenType);
						if (mScreenType != ScreenType.ONE) {
							setCoverViewsVisible(false, mScreenType);
						}
						if (mOnDeviceScreenTypeChangeListener != null) {
							// The listener receives a one-element list that holds only the current
							// device, along with that device and the new type.
							mOnDeviceScreenTypeChangeListener
									.onDeviceScreenTypeChange(Arrays
											.asList(getDevice()), getDevice(),
											mScreenType);
						}
						changeLandFourOrFullBtnState(mScreenType);
						changeDevInfoTitleVisibility();
					}
				});
		// With no device chosen yet, the first device of the sorted list is played.
		if (mDevice == null) {
			mDevice = mDeviceList.get(0);
		}
		mViewPlayDvrNvr.setSource(mDevice);
		initChannleView(view);
	}

	@Override
	public void changeSource(Device device) {
		mDevice = device;
		mViewPlayDvrNvr.setSource(mDevice);
		setSwitchScreen();
	}

	private void setSwitchScreen() {
		// When the view supports switching, the current layout and selected screen are kept. On a
		// first call, when the view has none, this falls back to FOUR and FIRST. A device without
		// switching support is forced to ONE and FIRST.
		if (mViewPlayDvrNvr.isSupportSwitchScreen()) {
			mViewPlayDvrNvr.switchSrceen(
					mViewPlayDvrNvr.getScreenType() == null ? ScreenType.FOUR
							: mViewPlayDvrNvr.getScreenType(),
					mViewPlayDvrNvr.getSelectedScreenBit() == null ? ScreenBit.FIRST
							: mViewPlayDvrNvr.getSelectedScreenBit());
		} else {
			mViewPlayDvrNvr.switchSrceen(ScreenType.ONE, ScreenBit.FIRST);
		}
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void setVideoQuality(int quality) {
		// Quality and orientation are applied to the channel shown in the currently selected
		// screen, not to the whole device.
		ScreenBit bit = mViewPlayDvrNvr.getSelectedScreenBit();
		int channel = mViewPlayDvrNvr.getScreenInfo(bit).getChannel();
		// 清晰度命令码->1
		mDevice.getConnection().setVideoQuality(1, channel, quality, this);
	}

	@Override
	protected void setVideoOrientation(Orientation orientation) {
		ScreenBit bit = mViewPlayDvrNvr.getSelectedScreenBit();
		int channel = mViewPlayDvrNvr.getScreenInfo(bit).getChannel();
		// 视频翻转命令码->2
		mDevice.getConnection().setOrientation(2, channel, orientation, this);
	}

	@Override
	public void snapShot() {
		super.snapShot();
		// The snapshot is taken from the selected screen into the current account's snapshot
		// directory, at a path derived from the device.
		String accountName = GlobalPrefs.getPreferences(mContext)
				.getCurrentAccName();
		File dir = FileUtils.getSnapshotDir(accountName);
		String path = DeviceService.getSavedScreenShotPath(dir, mDevice);
		mViewPlayDvrNvr.snapShot(mViewPlayDvrNvr.getSelectedScreenBit(), path,
				false);
	}

	@Override
	protected boolean startTalkHook() {
		return mViewPlayDvrNvr.startTalkback(mViewPlayDvrNvr
				.getSelectedScreenBit());
	}

	@Override
	protected boolean stopTalkHook() {
		return mViewPlayDvrNvr.stopTalkback(mViewPlayDvrNvr
				.getSelectedScreenBit());
	}

	@Override
	protected boolean startRecordHook() {
		// The recording path is built from the account name and device id. Only when recording
		// starts is a thumbnail of the same screen written next to it; that snapshot is taken
		// without a broadcast, and the start result is returned unchanged.
		mVideoRecordFilePath = VelravikRecordFileUtil
				.getRecordFilePath(GlobalPrefs.getPreferences(mContext)
						.getCurrentAccName(), mDevice.getDeviceId(),
						1, ".mp4");
		boolean isSuccess = mViewPlayDvrNvr.startRecord(
				mViewPlayDvrNvr.getSelectedScreenBit(), mVideoRecordFilePath);
		if (isSuccess) {
			mVideoRecordCaptureFilePath = VelravikRecordFileUtil
					.getRecordFileThumbPath(GlobalPrefs.getPreferences(mContext)
							.getCurrentAccName(), mVideoRecordFilePath, ".mp4");
			mViewPlayDvrNvr.snapShotWithoutBroadcast(
					mViewPlayDvrNvr.getSelectedScreenBit(),
					mVideoRecordCaptureFilePath, false);
		}
		return isSuccess;
	}

	@Override
	protected boolean stopRecordHook() {
		return mViewPlayDvrNvr.stopRecord(mViewPlayDvrNvr
				.getSelectedScreenBit());
	}

	@Override
	public void openVolume() {
		super.openVolume();
		// Muting and unmuting affect every screen at once, not just the selected one.
		mViewPlayDvrNvr.setAllSilence(false);
	}

	@Override
	public void closeVolume() {
		super.closeVolume();
		mViewPlayDvrNvr.setAllSilence(true);
	}

	@Override
	protected void processChannel() {
		// Channel data is rebuilt before the notify so the list shows the current device. The
		// cover views are hidden so they do not overlap the open list.
		setChannelDate();
		mChannelListviewAdapter.notifyDataSetChanged();
		mChannelListview.setVisibility(View.VISIBLE);
		changeChannelSelectViewVisibility(View.VISIBLE);
		setCoverViewsVisible(false, mScreenType);
	}

	@Override
	protected void gotoDeviceSetting() {
		Intent intent = new Intent();
		intent.putExtra("deviceId", mDevice.getDeviceId());
		ActivityUtil.startActivityByIntent(getActivity(),
				DeviceDetailActivity.class, intent);
	}

	@Override
	public void stopVideoPlay(boolean pause) {
		// The view exists only after onCreateView, so this can be called earlier without failing.
		if (mViewPlayDvrNvr != null) {
			mViewPlayDvrNvr.release(pause);
		}
	}

	@Override
	public void switchScreenType() {
		// Toggles only between FOUR and ONE and keeps the selected screen; any other type, such as
		// MULTI, is left unchanged.
		if (mViewPlayDvrNvr.getScreenType() == ScreenType.FOUR) {
			mViewPlayDvrNvr.switchSrceen(ScreenType.ONE,
					mViewPlayDvrNvr.getSelectedScreenBit());
		} else if (mViewPlayDvrNvr.getScreenType() == ScreenType.ONE) {
			mViewPlayDvrNvr.switchSrceen(ScreenType.FOUR,
					mViewPlayDvrNvr.getSelectedScreenBit());
		}
	}

	@Override
	public Device getDevice() {
		return mDevice;
	}

	private void initChannleView(View view) {
		mChannelListview = (InterListView) view
				.findViewById(R.id.channel_listview);
	}

	/**
	 * 初始化数据
	 * */
	private void setChannelDate() {
		resumeChannels();
		// The adapter is built for the device that is current at that moment, and again for a
		// device of another channel count. Other calls only refresh the shared channel data.
		if (mChannelListviewAdapter == null || mChannelListviewAdapter.getCount() != mDevice.getChannelNum()) {
			mChannelListviewAdapter = new DvrChannelPagerAdapter(getActivity(),
					mViewPlayDvrNvr, mDevice.getChannelNum(), mChannelList,
					mSelectedChannels);
			mChannelListview.setAdapter(mChannelListviewAdapter);
			// The list's footer is hidden because the channel list is a fixed set.
			mChannelListview.getFooterView().setVisibility(View.GONE);
			mChannelListviewAdapter.setOnChannelClickListener(this);
		}
	}

	private void resumeChannels() {
		mChannelList.clear();
		// Example: an 8-channel device with switching support gives the list 1 to 8 and the
		// selections {0:1, 1:2, 2:3, 3:4}. A single-channel device, or a view without switching,
		// gives only [1] and leaves mSelectedChannels untouched.
		if (1 != mDevice.getChannelNum() && mViewPlayDvrNvr.isSupportSwitchScreen()) {
			// 通道号从1开始，前四个通道依次对应各分屏
			for (int i = 1; i < mDevice.getChannelNum() + 1; i++) {
				mChannelList.add(i);
				if (i > 0 && i < 5) {
					mSelectedChannels.put(i - 1, i);
				}
			}
		} else {
			mChannelList.add(1);
		}
	}

	/**
	 * 改变频道选择框的显隐
	 * */
	private void changeChannelSelectViewVisibility(int visibility) {
		// Keeps the flag and the list's visibility in step; code that opens or closes the list
		// should go through here so the other checks read a correct flag.
		if (visibility == View.VISIBLE) {
			mIsChannelSelectViewShowing = true;
		} else {
			mIsChannelSelectViewShowing = false;
		}
		mChannelListview.setVisibility(visibility);
	}

	/**
	 * 频道选择view是否正在显示
	 * */
	private boolean isChannelSelectViewShowing() {
		return mIsChannelSelectViewShowing;
	}

	/**
	 * 捕获用户按下的返回键动作
	 * */
	@Override
	public boolean handleOnBackPressed() {
		// While the list is open, Back closes it, restores the cover views and consumes the event;
		// otherwise the base class handles it.
		if (isChannelSelectViewShowing()) {
			changeChannelSelectViewVisibility(View.GONE);
			setCoverViewsVisible(true, mScreenType);
			return true;
		} else {
			return super.handleOnBackPressed();
		}
	}

	// /////////////////////DvrChannelPagerAdapter.OnChannelClickListener/////////////////////
	@Override
	public void onChannelClick(ScreenBit screen, int channel) {
		// Recording and talkback are bound to the selected screen's stream, so they are stopped
		// before that screen switches to another channel.
		stopRecord();
		stopTalk();
		// 绑定的操作控件点击使用会切换正在播放的通道，此时勾选框也要进行相应切换
		mViewPlayDvrNvr.changeChannelToScreenBit(channel, screen);
		mChannelListviewAdapter.notifyChannelChanged(channel);
	}

	/**
	 * 切换横竖屏时隐藏频道选择框并保持操作控件的显隐状态
	 * */
	@Override
	protected void changeScreenOrientation() {
		super.changeScreenOrientation();
		// The list is closed on rotation, and the cover views are redrawn with their current
		// visibility so they fit the new layout.
		if (isChannelSelectViewShowing()) {
			changeChannelSelectViewVisibility(View.GONE);
		}
		if (mCoverViewsVisible) {
			setCoverViewsVisible(true, mScreenType);
		} else {
			setCoverViewsVisible(false, mScreenType);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the three listeners stops the player view from calling back into a fragment
		// that is no longer attached.
		mViewPlayDvrNvr.setOnConnStateChangedListener(null);
		mViewPlayDvrNvr.setOnVideoStateChangedListener(null);
		mViewPlayDvrNvr.setOnScreenSelectedListener(null);
	}

}
