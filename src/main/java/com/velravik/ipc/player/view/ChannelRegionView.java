/*
 * Shows one screen of the split view: an inflated item layout inside an inner container, whose
 * connection, channel and video state overlays DvrNvrStateViewHelper switches. The state callbacks
 * post their updates to the main looper, so callers may use any thread. Touches go through a
 * GestureDetector first: a confirmed single tap reports selection, and a double tap either asks
 * the listener to switch screen type or resets the zoom. Events the detector does not consume go
 * to onTouchZoom. Subclasses supply the zoom behaviour and current scale, and the parent layout
 * binds each instance to its region through setTag.
 */
package com.velravik.ipc.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velravik.ipc.player.constant.ChannelChangeState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.listener.OnDNScreenSelectedListener;
import com.velravik.ipc.player.util.DvrNvrStateViewHelper;
import com.velravik.ipc.player.util.LogUtil;
import com.velravik.video.player.R;
import com.velravik.video.sdk.platform.constant.OnlineType;

public abstract class ChannelRegionView extends RelativeLayout implements View.OnClickListener {

	private final String TAG = "ChannelRegionView";

	private DvrNvrStateViewHelper mViewHelper;

	private Handler handler;

	private OnDNScreenSelectedListener mScreenSelectedListener;
	
	private AnomalyScreenLayout.ChannelRect mChannelRect;

	private RelativeLayout rl;

	/**
	 * Screen number given by the parent, starting at 1; selection and type-change events are
	 * matched against it.
	 */
	private int mScreenNo;

	private boolean isSelected;

	private View.OnClickListener mOnRetryClickListener;
	

	public ChannelRegionView(Context context, int screenNum) {
		super(context);
		this.mScreenNo = screenNum;
		init(context);
	}

	public int getScreenNo() {
		return mScreenNo;
	}

	public void setChannelViewSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (mViewHelper != null) {
			mViewHelper.showChannel_View_Selected(this.isSelected);
		}
	}

	/**
	 * With this constructor mScreenNo stays 0, which matches no number the parent layout assigns.
	 */
	public ChannelRegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	private GestureDetector mDetector;
	
	private void init(Context ct) {
		
		mDetector = new GestureDetector(ct, new GestureDetector.SimpleOnGestureListener() {
			// GestureDetector calls this only after the double-tap timeout passes without a second
			// tap, so a double tap never also selects the screen.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				LogUtil.i("GestureDetector", "点击选择框");
				if (mScreenSelectedListener != null) {
					mScreenSelectedListener.onScreenSelected(null, mScreenNo);
				}
				return true;
			}

			public boolean onDoubleTap(MotionEvent e) {
				boolean ret;
				// The screen-type switch is allowed only at scale exactly 1; a zoomed view is
				// reset instead, and super.onDoubleTap then returns false.
				if (getScale() == 1) {
					if (mScreenSelectedListener != null) {
						mScreenSelectedListener.onScreenTypeChanged(null, mScreenNo);
					}
					ret = true;
				} else {
					resetVideoZoom();
					ret = super.onDoubleTap(e);
				}
				return ret;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				LogUtil.i("GestureDetector", "onDown");
				return super.onDown(e);
			}
		});
		
		// Main-looper handler, so every overlay change below runs on the UI thread, as Android
		// view updates require, whichever thread calls the state methods.
		this.handler = new Handler(Looper.getMainLooper());
		rl = new RelativeLayout(ct);
		// Inner container that onMeasure later sizes to this view's exact width and height.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(p);
		View contentView = View.inflate(ct, R.layout.velravik_video_play_dvr_nvr_item_screen, null);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setLayoutParams(contentParams);
		rl.addView(contentView);
		addView(rl);

		// From here on mViewHelper is set, and the state methods below use it without a null
		// check.
		mViewHelper = new DvrNvrStateViewHelper(rl, this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Keeps the inner container centred and sized to the width and height this view was given,
		// whether they come from a normal spec or from the plain pixel values bindRegion2View
		// passes.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.height = h;
		params.width = w;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setOnlineType(final OnlineType onlineType) {
		// Only OFFLINE changes the overlay; any other online type leaves the current state view as
		// it is.
		if (OnlineType.OFFLINE.equals(onlineType)) {
			mViewHelper.showDevice_offline_stateView();
		}
	}

	/**
	 * Overloads View.setTag(Object) for a ChannelRect; a null rect is stored, but the helper is
	 * then left untouched.
	 */
	public void setTag(AnomalyScreenLayout.ChannelRect tag) {
		this.mChannelRect = tag;
		if (mChannelRect != null && mViewHelper != null) {
			if (mViewHelper.getChannel() != Integer.valueOf(mChannelRect.mChannel)){
				mViewHelper.setChannel(mChannelRect.mChannel);
			}
		}
	}

	/**
	 * This overrides View.getTag() with a narrower return type, so every getTag() call on this
	 * view returns the bound rect, which the parent binds as it adds the view and again at each
	 * measure with a valid grid.
	 */
	public AnomalyScreenLayout.ChannelRect getTag() {
		return mChannelRect;
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the state icon are passed on as retry clicks.
		if (v.getId() == R.id.velravik_video_play_vedio_state_iv) {
			if (this.mOnRetryClickListener != null) {
				mOnRetryClickListener.onClick(v);
			}
		} else if (v.getId() == R.id.velravik_video_play_vedio_start_stop_iv) {

		}
	}

	public void setOnDNScreenSelectedListener(OnDNScreenSelectedListener listener) {
		this.mScreenSelectedListener = listener;
	}

	public void setOnRetryClickListenr(OnClickListener onRetryClickListener) {
		this.mOnRetryClickListener = onRetryClickListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each event first, and whatever it does not consume goes to
		// onTouchZoom.
		return mDetector.onTouchEvent(event) ? true : onTouchZoom(event);
	}
	
	/**
	 * The parent's implementation forwards to its OnTouchZoomListener and returns false when none
	 * is set.
	 */
	public abstract boolean onTouchZoom(final MotionEvent event);
	
	public abstract boolean resetVideoZoom();
	
	/**
	 * A value of exactly 1 means unzoomed, which is what enables the double-tap screen switch.
	 */
	public abstract float getScale();
	
	/**
	 * Maps each connection state to one overlay posted to the main thread; states not listed are
	 * ignored. Posts run in the order they are made, so the last state reported is the one left
	 * showing.
	 */
	public void onConnState(ConnState connState) {
		if (connState == ConnState.CONN_PRE) {
			LogUtil.d(TAG, "准备连接设备" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showConn_Pre_stateView();
				}
			});
		} else if (connState == ConnState.CONN_ING) {
			LogUtil.d(TAG, "正在连接设备" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showConn_Ing_stateView();
				}
			});
		} else if (connState == ConnState.CONN_SUCCESS) {
			LogUtil.d(TAG, "连接设备成功" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showConn_Success_stateView();
				}
			});
		} else if (connState == ConnState.CONN_FIAL) {
			LogUtil.d(TAG, "连接设备失败了" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showConn_Fail_stateView();
				}
			});
		} else if (connState == ConnState.ERROR) {
			LogUtil.d(TAG, "连接出现错误了" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showConn_Error_stateView();
				}
			});
		}
	}

	// Channel
	public void onChannelState(final ChannelChangeState changeState) {
		// CHANGING, SUCCESS and FAIL each post their overlay; any other value is only logged.
		LogUtil.d(TAG, "channel_changeState=" + changeState);
		if (changeState == ChannelChangeState.CHANGING) {
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showChannel_Ing_stateView();
				}
			});

		} else if (changeState == ChannelChangeState.SUCCESS) {
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showChannel_Success_stateView();
				}
			});
		} else if (changeState == ChannelChangeState.FAIL) {
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showChannel_Fial_stateView();
				}
			});
		}
	}

	// VideoState
	public void onVideoState(VideoState videoState) {
		// Maps video states to overlays through the main thread; RUNNING shows the success view.
		if (videoState == VideoState.CONN_ING) {
			LogUtil.d(TAG, "正在开启视频");
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showVedio_Ing_stateView();
				}
			});
		} else if (videoState == VideoState.RUNNING) {
			LogUtil.d(TAG, "视频缓冲中");
			this.handler.post(new Runnable() {

				@Override
				public void run() {
					mViewHelper.showVedio_Success_stateView();
				}
			});
		} else if (videoState == VideoState.STOPING) {
			LogUtil.d(TAG, "视频关闭中");
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showVedio_Stopping_stateView();
				}
			});
		} else if (videoState == VideoState.IDLE || videoState == VideoState.STOP_FAIL) {
			LogUtil.d(TAG, "视频关闭完成:" + videoState);
			this.handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		} else if (videoState == VideoState.START_FAIL) {
			LogUtil.d(TAG, "开启视屏失败");
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showVedio_Fail_stateView();
				}
			});
		}
	}

	// TimeOut
	public void onTimeOut() {
		// Posts the timeout overlay to the main thread.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				mViewHelper.showVideo_Timeout_stateView();
			}
		});
	}

	/**
	 * Hides the state overlay on the main thread.
	 */
	public void onVideoPlaying(int channel) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				mViewHelper.goneVedioStateView();
			}
		});
	}
}
