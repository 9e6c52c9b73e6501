/*
 * Binds one video screen (a RelativeLayout plus its IpcStateViewHelper) to one device and one
 * player, and turns player callbacks into on-screen state and forwarded events. setParentRl has to
 * run before setScreenType, setDevice or any callback, because those all use the view helper.
 * setPlayer registers this object as the player's connection, video, audio, talkback, view, helper
 * and touch listener. Incoming callbacks are filtered by device id, stored in the state fields,
 * posted as view updates on the Handler, and passed on to the ctrl-level listeners tagged with
 * screenBit. Taps go through a GestureDetector; pinch zoom and one-finger pan on the GL surface
 * are handled by hand, only in single-screen mode while video is PLAYING.
 */
package com.velravik.ipc.player.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velravik.ipc.player.constant.AudioState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.TalkState;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.constant.ZoomState;
import com.velravik.ipc.player.ctrl.listener.OnAudioStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnTalkbackStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.listener.OnAudioStateChangedListener;
import com.velravik.ipc.player.listener.OnConnStateChangedListener;
import com.velravik.ipc.player.listener.OnDoubleClickListener;
import com.velravik.ipc.player.listener.OnPlayerHelperHandler;
import com.velravik.ipc.player.listener.OnPlayerViewChangeListener;
import com.velravik.ipc.player.listener.OnScreenSelectedListener;
import com.velravik.ipc.player.listener.OnTalkbackStateChangedListener;
import com.velravik.ipc.player.listener.OnVideoStateChangedListener;
import com.velravik.ipc.player.listener.OnViewSingleClickListener;
import com.velravik.ipc.player.listener.OnZoomStateChangedListener;
import com.velravik.ipc.player.util.DensityConvertUtil;
import com.velravik.ipc.player.util.IpcStateViewHelper;
import com.velravik.ipc.player.util.LogUtil;
import com.velravik.video.interf.PlayerInterf;
import com.velravik.video.player.R;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;

/**
 * Most commands below go through checkSourceInit and return false without touching the player when
 * either the player or the device is unset.
 */
public class ScreenInfo implements
		OnConnStateChangedListener,
		OnVideoStateChangedListener,
		OnAudioStateChangedListener,
		OnTalkbackStateChangedListener,
		OnPlayerViewChangeListener,
		OnDoubleClickListener,
		View.OnClickListener,
		OnPlayerHelperHandler,
		View.OnTouchListener {

	/**
	 * Ctrl-level listeners set by the setOn...Listener methods; each forwarded callback adds this
	 * screen's screenBit so the receiver can tell the screens apart.
	 */
	protected OnVideoStateChangedInCtrlListener mVideoStateListener;
	protected OnAudioStateChangedInCtrlListener mAudioStateListener;
	protected OnTalkbackStateChangedInCtrlListener mTalkStateListener;
	protected OnConnStateChangedInCtrlListener mConnStateListener;
	private OnZoomStateChangedListener zoomStateListener;
	/**
	 * Handler bound to the looper of the thread that builds this object; player callbacks post
	 * their view changes here.
	 */
	private Handler handler = new Handler();
	/**
	 * Hides the video state view; handleShowOnOffVideo schedules it 2000 ms after showing the stop
	 * icon and removes any pending copy first, so at most one is queued.
	 */
	private Runnable onOffRunnable = new Runnable() {
		@Override
		public void run() {
			viewHelper.goneVedioStateView();
		}
	};
	private ZoomState zoomState = ZoomState.NONE;
	/**
	 * These stay null until the first matching callback; the comparisons use
	 * CONN_SUCCESS.equals(...) and similar calls, so a null value simply fails them.
	 */
	private ConnState connState;
	private VideoState videoState;
	private AudioState audioState;
	private TalkState talkState;

	private OnScreenSelectedListener mScreenSelectedListener;
	private IpcStateViewHelper viewHelper;

	private Context context;
	private RelativeLayout parentRl;
	private int channelNo;
	private Device device;
	private ScreenType screenType;
	private ScreenBit screenBit;
	private PlayerInterf player;
	private GestureDetector mDetector;
	
	/**
	 * Live pinch scale during a two-finger move; 0 means no move has happened since the last
	 * commit at pointer-up.
	 */
	float tempScale = 0;
	/**
	 * Values for touchMode. touchMode starts at 0, which matches neither, and only ACTION_DOWN
	 * sets NONE. After a pinch it stays ZOOM until the next first-finger down, so lifting one
	 * finger of a pinch does not start a pan.
	 */
	final int ZOOM = 2;
	final int NONE = -1;
	float maxZoom = 2;
	int touchMode = 0;
	/**
	 * Pinch centre in unscaled content coordinates, filled by midPoint when the second finger goes
	 * down.
	 */
	PointF mid = new PointF();
	float newDist, oldDist;
	/**
	 * Committed zoom factor: 1 means no zoom, and it only changes at pointer-up or in
	 * resetVideoZoom.
	 */
	public float scale = 1;
	/**
	 * Raw finger midpoint with Y measured up from the bottom of the view, used when the pinch
	 * centre has moved.
	 */
	float preScreenX;
	float preScreenY;
	
	/**
	 * Incremental pan deltas; downX/downY are reset after each pan step, so each move only covers
	 * the distance since the previous event.
	 */
	float movedX;
	float movedY;
	/**
	 * Pinch centre as a fraction of the view size at the previous move; resetVideoZoom sets them
	 * to 0, so the first move after a reset usually takes the re-anchor branch.
	 */
	float preRateX;
	float preRateY;
	float downX;
	float downY;

	private OnViewSingleClickListener sigleClickListener;

	/**
	 * Creates only the gesture detector; the view helper, player and device arrive later through
	 * setParentRl, setPlayer and setDevice.
	 */
	public ScreenInfo(Context context) {
		this.context = context;
		mDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						LogUtil.i("GestureDetector", "点击选择框");
						// OnSingleClick ignores its view argument, so null is passed.
						ScreenInfo.this.OnSingleClick(null);
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						boolean resutl = true;
						// At scale 1 a double tap switches the screen layout through
						// OnDoubleClick. While zoomed it only resets the zoom, and super returns
						// false, so onTouch goes on to its manual handling.
						if (scale == 1) {
							ScreenInfo.this.OnDoubleClick(null);
						} else {
							resetVideoZoom();
							resutl = super.onDoubleTap(e);
						}
						return resutl;
					}
					
					@Override
					public boolean onDown(MotionEvent e) {
						LogUtil.i("GestureDetector", "onDown");
						// super returns false, so a plain first down is not consumed here and
						// onTouch can still record downX/downY.
						return super.onDown(e);
					}
					
				});
	}

	public ZoomState getZoomState() {
		return zoomState;
	}

	public ConnState getConnState() {
		return connState;
	}

	public VideoState getVideoState() {
		return videoState;
	}

	public AudioState getAudioState() {
		return audioState;
	}

	public TalkState getTalkState() {
		return talkState;
	}

	public ScreenType getScreenType() {
		return screenType;
	}

	/**
	 * Returns false when no player is set; otherwise returns the player's own result.
	 */
	public boolean setSilence(boolean silence) {
		if (player != null) {
			return player.setSilence(silence);
		}
		return false;
	}

	/**
	 * Needs the view helper from setParentRl, because the alias view is refreshed for the new
	 * type.
	 */
	public void setScreenType(ScreenType screenType) {
		this.screenType = screenType;
		viewHelper.showDevcie_alias_View(this.screenType);
	}

	public ScreenBit getScreenBit() {
		return screenBit;
	}

	public void setScreenBit(ScreenBit screenBit) {
		this.screenBit = screenBit;
	}

	public PlayerInterf getPlayer() {
		return player;
	}
	
	/**
	 * Returns false when setParentRl has not run yet, since there is no helper to show the cover.
	 */
	public boolean setCoverPhotoPath(String photoPath) {
		boolean result = false;
		if (viewHelper != null) {
			viewHelper.setCoverPhoto(photoPath);
			result = true;
		}
		return result;
	}

	/**
	 * The argument must not be null; every listener slot on the player points back to this object.
	 */
	public void setPlayer(PlayerInterf player) {
		this.player = player;
		this.player.setOnConnStateChangedListener(this);
		this.player.setOnVideoStateChangedListener(this);
		this.player.setOnAudioStateChangedListener(this);
		this.player.setOnTalkbackStateChangedListener(this);
		this.player.setOnPlayerViewChangeListener(this);
		this.player.setOnPlayerHelperHandler(this);
		this.player.setOnTouchListener(this);
	}

	/**
	 * zoomStateListener hears only a change of state value (NONE to ZOOM or back), so a pinch that
	 * keeps changing the scale reports once, while the zoom view is refreshed on every call. The
	 * margin is 2 dp in portrait, 50 dp in landscape and 0 for any other orientation.
	 */
	private void changeZoomState(ZoomState zoomState, float scale) {
		LogUtil.i("zoom_scale", "scale = " + scale + "; zoomState = "
				+ zoomState);
		if (zoomState != this.zoomState && zoomStateListener != null) {
			this.zoomState = zoomState;
			zoomStateListener.onChanged(device, zoomState, scale);
		} else
			this.zoomState = zoomState;
		int margin = 0;
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			margin = DensityConvertUtil.dip2px(context, 2);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			margin = DensityConvertUtil.dip2px(context, 50);
		}
		viewHelper.showVideo_Zoom_View(this.zoomState, scale, margin, maxZoom);
	}

	public void setOnViewSingleClickListener(OnViewSingleClickListener listener) {
		this.sigleClickListener = listener;
	}

	public void setOnVideoZoomStateChangeListener(
			OnZoomStateChangedListener listener) {
		zoomStateListener = listener;
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * A null device clears the screen and releases the player, so the player must already be set.
	 * Otherwise the alias falls back to the device id when empty. An offline device only shows the
	 * offline view; any other device is handed to setSource, and preparing is left to start().
	 */
	public void setDevice(Device device) {
		if (device == null) {
			this.device = null;
			viewHelper.showDevice_empty_stateView();
			viewHelper.showDevice_alias_textView("", false);
			viewHelper.showVideo_Zoom_View_Gone();
			player.release(false);
			return;
		}
		this.device = device;
		String name = TextUtils.isEmpty(device.getAlias()) ? device
				.getDeviceId() : device.getAlias();
		viewHelper.showDevice_alias_textView(name, false);

		if (OnlineType.OFFLINE.equals(device.getOnlineType()))
			viewHelper.showDevice_offline_stateView();
		else {
			player.setSource(device);
		}
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public RelativeLayout getParentRl() {
		return parentRl;
	}

	/**
	 * Each call builds a fresh helper bound to the new layout, replacing the previous one, and
	 * starts it in the empty state.
	 */
	public void setParentRl(RelativeLayout parentRl) {
		this.parentRl = parentRl;
		viewHelper = new IpcStateViewHelper(parentRl, this);
		LogUtil.d("ScreenInfo", "setParentRl");
		viewHelper.showDevice_empty_stateView();
	}

	public void setParentRlVisible(int visible) {
		if (parentRl != null) {
			parentRl.setVisibility(visible);
		}
	}

	public void setOnScreenSelectedListener(
			OnScreenSelectedListener screenSelectListener) {
		this.mScreenSelectedListener = screenSelectListener;
	}

	public void setOnAudioStateChangedListener(
			OnAudioStateChangedInCtrlListener audioStateListener) {
		this.mAudioStateListener = audioStateListener;
	}

	public void setOnVideoStateChangedListener(
			OnVideoStateChangedInCtrlListener videoStateListener) {
		this.mVideoStateListener = videoStateListener;
	}

	public void setOnTalkbackStateChangedListener(
			OnTalkbackStateChangedInCtrlListener talkStateListener) {
		this.mTalkStateListener = talkStateListener;
	}

	public void setOnConnStateChangedListener(
			OnConnStateChangedInCtrlListener connStateListener) {
		this.mConnStateListener = connStateListener;
	}

	/**
	 * 开始连接设备和播放视频
	 */
	public void start(ScreenType screenType) {
		// screenType is stored even when start returns early below.
		this.screenType = screenType;
		if (player == null || device == null)
			return;
		// Any online type other than ONLINE, including null, stops here.
		if (!OnlineType.ONLINE.equals(device.getOnlineType()))
			return;

		// Audio is enabled only in single-screen mode. If setSource returns true the player is
		// prepared; if it returns false only audio is switched on or off to match the screen type.
		boolean setSource = player.setSource(device);
		boolean isAudioEnable = false;
		if (ScreenType.ONE.equals(screenType)) {
			isAudioEnable = true;
		}

		LogUtil.d("ScreenInfo", "setScource=" + setSource
				+ "/isAudioEnable=" + isAudioEnable);
		player.setAudioEnable(isAudioEnable);
		
		if (setSource) {
			player.prepare();
		} else {
			if (isAudioEnable) {
				player.startAudio();
			} else {
				player.stopAudio();
			}
		}
	}

	public void stop() {
		if (player != null)
			player.stop();
	}

	/**
	 * The start/stop commands that follow return true once the call is forwarded, whatever the
	 * player does with it.
	 */
	public boolean startVedio(ScreenType type) {
		if (checkSourceInit()) {
			player.startVideo();

			return true;
		} else
			return false;
	}

	public boolean stopVedio(ScreenType type) {

		if (checkSourceInit()) {
			player.stopVideo();

			return true;
		} else
			return false;
	}

	public boolean startAudio(ScreenType type) {
		if (checkSourceInit()) {
			player.startAudio();

			return true;
		} else
			return false;
	}

	public boolean stopAudio(ScreenType type) {
		if (checkSourceInit()) {
			player.stopAudio();

			return true;
		} else
			return false;
	}

	/**
	 * 开始对讲
	 * 
	 * @param type
	 *            屏幕模式
	 * @return false 表示播放器或设备尚未设置
	 */
	public boolean startTalkback(ScreenType type) {
		if (checkSourceInit()) {
			player.startTalk();

			return true;
		} else
			return false;
	}

	/**
	 * 停止对讲
	 */
	public boolean stopTalkback(ScreenType type) {
		if (checkSourceInit()) {
			player.stopTalk();

			return true;
		} else
			return false;
	}

	/**
	 * 录像
	 * 
	 * @param type
	 *            单屏或4分屏
	 * @param path
	 *            录像文件保存的路径
	 */
	public boolean startRecord(ScreenType type, String path) {
		// Unlike the other commands, this returns the player's own result rather than true.
		if (checkSourceInit()) {
			return player.startRecord(path);
		} else
			return false;
	}

	/**
	 * 停止录像
	 */
	public boolean stopRecord(ScreenType type) {
		if (checkSourceInit()) {
			player.stopRecord();

			return true;
		} else
			return false;
	}

	/**
	 * 截屏
	 * 
	 * @param type
	 *            单屏或4分屏
	 * @param path
	 *            截图保存的路径
	 */
	public boolean snapShot(ScreenType type, String path, boolean videoThumb) {
		if (checkSourceInit()) {
			player.snapShot(videoThumb, path);
			return true;
		} else
			return false;
	}

	/**
	 * 截屏不需要广播
	 */
	public boolean snapShotWithoutBroadcast(ScreenType type, String path,
			boolean videoThumb) {
		if (checkSourceInit()) {
			player.snapShotWithoutBroadcast(videoThumb, path);
			return true;
		} else
			return false;
	}

	/**
	 * True only when both player and device are set; used as the guard for the commands.
	 */
	private boolean checkSourceInit() {
		return (player != null && device != null);
	}

	public boolean setOrientation(int requestId, Orientation orientation,
			DeviceResultHandler handler) {
		if (checkSourceInit()) {
			return player.setOrientation(requestId, orientation, handler);
		} else
			return false;
	}

	public boolean setVedioQuality(int requestId, int quality,
			DeviceResultHandler handler) {
		if (checkSourceInit()) {
			return player.setVedioQuality(requestId, quality, handler);
		} else
			return false;
	}

	@Override
	public void connect(Device dev, ConnState state) {
		if (player != null && check(dev)) {
			connState = state;
			if (state == ConnState.CONN_PRE) {
				LogUtil.d("ScreenInfo", "准备连接设备"
						+ Thread.currentThread().getName() + ":"
						+ Thread.currentThread().getId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showConn_Pre_stateView();
					}
				});

			} else if (state == ConnState.CONN_ING) {
				LogUtil.d("ScreenInfo", "正在连接设备"
						+ Thread.currentThread().getName() + ":"
						+ Thread.currentThread().getId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showConn_Ing_stateView();
					}
				});
			} else if (state == ConnState.CONN_SUCCESS) {
				LogUtil.d("ScreenInfo", "连接设备成功"
						+ Thread.currentThread().getName() + ":"
						+ Thread.currentThread().getId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showConn_Success_stateView();
						player.start();
					}
				});
			} else if (state == ConnState.CONN_FIAL) {
				LogUtil.d("ScreenInfo", "连接设备失败了"
						+ Thread.currentThread().getName() + ":"
						+ Thread.currentThread().getId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showConn_Fail_stateView();
					}
				});
			} else if (state == ConnState.ERROR) {
				LogUtil.d("ScreenInfo", "连接出现错误了"
						+ Thread.currentThread().getName() + ":"
						+ Thread.currentThread().getId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showConn_Error_stateView();
					}
				});
			}

			// Posted after the view update on the same Handler, so the ctrl listener runs after
			// it. this.device is read at run time, so the listener gets whatever device is set
			// then.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mConnStateListener != null) {
						mConnStateListener.connect(ScreenInfo.this.device, state,
								ScreenInfo.this.screenBit);
					}
				}
			});
		} else if (this.device == null) {
			// A callback for a device this screen no longer shows is ignored; a screen without a
			// device shows as empty.
			handler.post(new Runnable() {
				@Override
				public void run() {
					viewHelper.showDevice_empty_stateView();
				}
			});
		}
	}

	/**
	 * Compares by device id only, using TextUtils.equals, and returns false when either device is
	 * null.
	 */
	private boolean check(Device device) {
		return device != null
				&& this.device != null
				&& TextUtils.equals(device.getDeviceId(),
						this.device.getDeviceId());
	}

	@Override
	public void onChanged(Device dev, VideoState videoState) {
		if (check(dev)) {
			this.videoState = videoState;
			if (videoState == VideoState.CONN_ING) {
				LogUtil.d("ScreenInfo", "正在开启视频");
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showVedio_Ing_stateView();
					}
				});

			} else if (videoState == VideoState.RUNNING) {
				LogUtil.d("ScreenInfo", "视频缓冲中");
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showVedio_Success_stateView();
					}
				});
			} else if (videoState == VideoState.STOPING) {
				LogUtil.d("ScreenInfo", "视频关闭中");
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showVedio_Stopping_stateView();
					}
				});
			} else if (videoState == VideoState.IDLE
					|| videoState == VideoState.STOP_FAIL) {
				LogUtil.d("ScreenInfo", "视频关闭完成:" + videoState);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// IDLE and STOP_FAIL both lead here; the start icon is shown only if the
						// connection is in CONN_SUCCESS by the time this runs.
						handleShowOnOffVideo();
					}
				});
			} else if (videoState == VideoState.START_FAIL) {
				LogUtil.d("ScreenInfo", "开启视屏失败");
				handler.post(new Runnable() {

					@Override
					public void run() {
						viewHelper.showVedio_Fail_stateView();
					}
				});
			}

			if (mVideoStateListener != null) {
				mVideoStateListener.onChanged(device, videoState,
						ScreenInfo.this.screenBit);
			}
		}
	}

	@Override
	public void onChanged(Device device, AudioState audioState) {

		// audioState is stored even for a callback from another device; only the forwarding is
		// filtered by id. onChanged for talkState below works the same way.
		this.audioState = audioState;
		if (mAudioStateListener != null) {
			if (check(device))
				mAudioStateListener.onChanged(device, audioState,
						ScreenInfo.this.screenBit);
		}
	}

	@Override
	public void onChanged(Device device, TalkState talkState) {

		this.talkState = talkState;
		if (mTalkStateListener != null) {
			if (check(device))
				mTalkStateListener.onChanged(device, talkState,
						ScreenInfo.this.screenBit);
		}
	}

	@Override
	public void onVideoTimout() {
		LogUtil.d("ScreenInfo", "播放超时");
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The device check happens when the runnable runs, not when the timeout arrives.
				if (check(device))
					viewHelper.showVideo_Timeout_stateView();
			}
		});
	}

	@Override
	public void onVideoSizeChange(int channel, int videoWidth, int videoHeight) {
		if (player != null && player.mGlSurfView != null) {
			// The zoom limit is tied to the surface width: 4000 / 1000 px gives 4x. Until the
			// first size change, maxZoom stays at 2.
			maxZoom = 4000f / player.mGlSurfView.getMeasuredWidth();
		}

		// Any size change returns the view to scale 1 with no pan, after maxZoom is recomputed.
		resetVideoZoom();
	}

	@Override
	public void onVideoPlaying(String deviceId, int channel) {
		LogUtil.d("ScreenInfo", "正在播放");
		if (device != null && TextUtils.equals(deviceId, device.getDeviceId())) {

			viewHelper.goneVedioStateView();

			String name = TextUtils.isEmpty(device.getAlias()) ? deviceId : device
					.getAlias();
			viewHelper.showDevice_alias_textView(name, true);

			this.videoState = VideoState.PLAYING;
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mVideoStateListener != null && device != null) {
						mVideoStateListener.onChanged(device,
								VideoState.PLAYING, ScreenInfo.this.screenBit);
					}
				}
			});
		}
	}

	@Override
	public void OnSingleClick(View v) {
		LogUtil.d("ScreenInfo", "OnSingleClick");

		if (mScreenSelectedListener != null && device != null) {
			mScreenSelectedListener
					.onScreenSelected(device, ScreenInfo.this.screenBit);
		}

		if (sigleClickListener != null && ScreenType.ONE.equals(screenType)) {
			sigleClickListener.onViewSingleClick();
		}
	}

	/**
	 * 处理是否需要显示，画面中间的暂停和开始按钮
	 */
	private void handleShowOnOffVideo() {
		// Connected and playing: the stop icon appears and is hidden again after 2000 ms.
		// Connected and IDLE or STOP_FAIL: the start icon stays, with any pending hide cancelled.
		// Any other state changes nothing.
		if (device == null ? false : true && player == null ? false : true) {
			LogUtil.d("ScreenInfo", "handleShowOnOffVideo_ connState="
					+ connState + "/videoState=" + videoState + " /screenBit="
					+ screenBit);
			// 如果连接成功了，视屏是在播放中的
			if (ConnState.CONN_SUCCESS.equals(connState)
					&& VideoState.PLAYING.equals(videoState)) {
				handler.removeCallbacks(onOffRunnable);
				viewHelper.showStop_Video_IconView();
				handler.postDelayed(onOffRunnable, 2000);
			} else if (ConnState.CONN_SUCCESS.equals(connState)
					&& (VideoState.IDLE.equals(videoState) || VideoState.STOP_FAIL
							.equals(videoState))) {
				// 如果连接成功了，视屏已经暂停了
				handler.removeCallbacks(onOffRunnable);
				viewHelper.showStart_Video_IconView();
			}
		}
	}

	@Override
	public void OnDoubleClick(View v) {
		LogUtil.d("ScreenInfo", "OnDoubleClick");
		if (mScreenSelectedListener != null && device != null)
			mScreenSelectedListener.onScreenTypeChanged(ScreenType.ONE
					.equals(screenType) ? ScreenType.FOUR : ScreenType.ONE,
					ScreenInfo.this.screenBit);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.velravik_video_play_vedio_state_iv) {

			start(screenType);
		} else if (v.getId() == R.id.velravik_video_play_vedio_start_stop_iv) {// 开启或者停止播放视频
			if (device != null && player != null) {
				if (ConnState.CONN_SUCCESS.equals(connState)
						&& VideoState.PLAYING.equals(videoState)) {
					stop();
				} else if (ConnState.CONN_SUCCESS.equals(connState)
						&& VideoState.IDLE.equals(videoState)) {
					start(screenType);
				}
			}
		}
	}

	/**
	 * Rebuilds the surface before the player and does nothing when no player is set.
	 */
	public void resetPlayer() {

		if (player != null) {
			player.initSurfaceView();
			player.initVelravikPlayer();
		}
	}

	public void release(boolean clearScreenInfo) {

		if (player != null) {

			player.release(clearScreenInfo);
		}
	}

	@Override
	public int getVideoQuality() {
		int result = 50;

		if (ScreenType.ONE.equals(screenType))
			result = 50;
		else if (ScreenType.FOUR.equals(screenType))
			result = 20;

		return result;
	}

	/**
	 * Silently does nothing when player, ptz or device is missing.
	 */
	public void setDevicePtz(PTZ ptz, DeviceResultHandler handler) {
		if (player != null && ptz != null && device != null)
			player.setDevicePtz(ptz, handler);
	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		boolean result = true;
		if (mDetector.onTouchEvent(motionEvent)) {
			return true;
		} else if (VideoState.PLAYING.equals(videoState) && player != null && player.mGlSurfView != null && ScreenType.ONE.equals(screenType)){
			 int action = (motionEvent.getAction() & MotionEvent.ACTION_MASK);
			 switch (action) {
			 case MotionEvent.ACTION_DOWN:
				 // Arms panning and records the start point for the first incremental delta.
				 touchMode = NONE;
				 downX = motionEvent.getX();
				 downY = motionEvent.getY();
				 break;
			 case MotionEvent.ACTION_POINTER_DOWN:
				 // The pinch delta is measured against this starting spread, and mid fixes the
				 // content-space centre for the whole pinch.
				 if (motionEvent.getPointerCount() == 2) {
					 touchMode = ZOOM;
					 oldDist = spacing(motionEvent);
					 midPoint(mid, motionEvent);
				 } else {
					 // A third or later finger makes the event unhandled. touchMode and the pinch data
					 // are left as they were.
					 result = false;
				 }
				 break;
			 case MotionEvent.ACTION_MOVE:
				 if (motionEvent.getPointerCount() == 2) {
					 newDist = spacing(motionEvent);
					 float delt = newDist - oldDist;
					 // Pinch zoom is linear in finger spread and relative to the scale committed
					 // at the last pointer-up. Spreading 100 px wider than at the second finger's
					 // down adds 1, so scale 1 becomes 2. The result is clamped to the range 1 to
					 // maxZoom.
					 tempScale = 0.01f * delt + scale;
					 if (tempScale > maxZoom) {
						 tempScale = maxZoom;
					 } else if (tempScale < 1) {
						 tempScale = 1;
					 }
					 changeZoomState(ZoomState.ZOOM, tempScale);
					 // The pinch centre as a fraction of the view; for example mid.x 300 in a 1000
					 // px wide view gives 0.3.
					 float currentRateX = mid.x / player.getMeasuredWidth();
					 float currentRateY = mid.y / player.getMeasuredHeight();
					 float transX = 0;
					 float transY = 0;
					 // When the centre is unchanged from the last move, the view is shifted by the
					 // anchor offset and the bound is corrected. With tempScale 2, width 1000 and
					 // rate 0.3, the offset is -300. The correction is 0 while bound plus offset
					 // stays between -(tempScale-1)*width and 0; otherwise it pulls back, for
					 // example 50 gives -50 and -1100 gives 100.
					 if (preRateX == currentRateX && preRateY == currentRateY) {
						 transX = -(tempScale - 1) * player.getMeasuredWidth() * currentRateX;
						 transY = -(tempScale - 1) * player.getMeasuredHeight() * currentRateY;
						 int dx = (int) transX;
						 int dy = (int) transY;
						 transX = (int) (player.mGlSurfView.getBoundX() + dx);
						 transY = (int) (player.mGlSurfView.getBoundY() + dy);
						 if (transX > 0) {
							 transX = -transX;
						 } else if (transX < -(tempScale - 1) * player.getMeasuredWidth()) {
							 transX = -(tempScale - 1) * player.getMeasuredWidth() - transX;
						 } else {
							 transX = 0;
						 }
						 if (transY > 0) {
							 transY = -transY;
						 } else if (transY < -(tempScale - 1) * player.getMeasuredHeight()) {
							 transY = -(tempScale - 1) * player.getMeasuredHeight() - transY;
						 } else {
							 transY = 0;
						 }
						 player.mGlSurfView.changeRenderBoundBy(transX, transY);
						 // These display metrics feed only the log line below.
						 WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						 Display display = wm.getDefaultDisplay();
						 DisplayMetrics outMetrics = new DisplayMetrics();
						 display.getMetrics(outMetrics);
						 LogUtil.i("ScreenInfo_gl", "ScreenWidth = " + outMetrics.widthPixels + " ;ScreenHeigh = " + outMetrics.heightPixels);
					 } else {
						 // When the centre moved, the render origin is set from the difference
						 // between the raw midpoint (Y from the bottom) and the content-space
						 // centre.
						 player.mGlSurfView.changeRenderRoundTo(preScreenX - mid.x, preScreenY - mid.y);
					 }
					 // Storing the rates means the next move with the same centre takes the
					 // bound-correction branch.
					 player.mGlSurfView.changeRenderSize(currentRateX, currentRateY, tempScale, tempScale);
					 preRateX = currentRateX;
					 preRateY = currentRateY;
				 } 
				 //x,y变化,屏幕移动
				 else if (motionEvent.getPointerCount() == 1 && touchMode == NONE && scale > 1) {
					 movedX = motionEvent.getX() - downX;
					 movedY = motionEvent.getY() - downY;
					 float transLengthDownX = player.mGlSurfView.getTransX();
					 movedX = (transLengthDownX + movedX) > 0 ? -player.mGlSurfView.getTransX() : movedX;
					 movedX = (transLengthDownX + movedX) < -(scale - 1) * player.getMeasuredWidth() ? -(scale - 1) * player.getMeasuredWidth() - player.mGlSurfView.getTransX() : movedX;
					 float transLengthDownY = player.mGlSurfView.getTransY();
					 movedY = (transLengthDownY - movedY) > 0 ? player.mGlSurfView.getTransY() : movedY;
					 movedY = (transLengthDownY - movedY) < -(scale - 1) * player.getMeasuredHeight() ? (scale - 1) * player.getMeasuredHeight() + player.mGlSurfView.getTransY() : movedY;
					 player.mGlSurfView.changeRenderBoundBy(movedX, -movedY);
					 downX = motionEvent.getX();
					 downY = motionEvent.getY();
				 }
				 break;
			 case MotionEvent.ACTION_POINTER_UP:
				 if ((touchMode == ZOOM)
						 && motionEvent.getPointerCount() == 2) {
					 // The pinch only becomes the base scale here (at least 1); one without a move
					 // keeps the scale.
					 // tempScale is reset so it cannot leak into the next gesture. A scale of exactly
					 // 1 reports ZoomState.NONE.
					 scale = tempScale == 0 ? scale : tempScale < 1 ? 1 : tempScale;
					 tempScale = 0;
					 changeZoomState(scale == 1 ? ZoomState.NONE : ZoomState.ZOOM, scale);
				 }
				 break;
			 }
		}

		return result;
	}

	/**
	 * Distance between pointers 0 and 1, for example (0,0) and (30,40) give 50; with one pointer
	 * it returns 0.
	 */
	private float spacing(MotionEvent event) {
		float spacing = 0;
		if (event.getPointerCount() > 1) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			spacing = (float) Math.sqrt(x * x + y * y);
		}
		return spacing;
	}

	/**
	 * Turns the raw finger midpoint into content coordinates by removing the translation and the
	 * current scale, with Y flipped. With width 1000, scale 2, translation -500 and raw x 300:
	 * (300+500)/2000*1000 = 400. The caller must ensure mGlSurfView is set.
	 */
	private void midPoint(PointF midPoint, MotionEvent event) {
		if (event.getPointerCount() > 1 && player != null) {
			float midX = event.getX(0) + event.getX(1);
			float midY = event.getY(0) + event.getY(1);
			midX = (midX / 2 - player.mGlSurfView.getTransX())
					/ (player.getMeasuredWidth() * scale)
					* player.getMeasuredWidth();
			midY = (player.getMeasuredHeight() - midY / 2 - player.mGlSurfView
					.getTransY())
					/ (player.getMeasuredHeight() * scale)
					* player.getMeasuredHeight();
			LogUtil.i("ScreenInfo", "midX = " + midX + "; midY = " + midY);
			midPoint.set(midX, midY);
			preScreenX = event.getX(0) + event.getX(1);
			preScreenX /= 2;
			preScreenY = event.getY(0) + event.getY(1);
			preScreenY = player.getMeasuredHeight() - preScreenY / 2;
		}
	}
	
	/**
	 * Needs a player. It returns early without a GL surface; otherwise it restores scale 1, clears
	 * the stored rates, reports NONE and resets the render origin and size.
	 */
	public void resetVideoZoom() {
		if (player.mGlSurfView == null) {
			return;
		}
		scale = 1;
		preRateX = 0;
		preRateY = 0;
		changeZoomState(ZoomState.NONE, scale);
		player.mGlSurfView.changeRenderRoundTo(0, 0);
		player.mGlSurfView.changeRenderSize(0, 0, 1, 1);
	}

}
