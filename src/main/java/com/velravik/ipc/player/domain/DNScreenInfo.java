/*
 * Binds one playback screen's layout to its status overlay and relays its taps. setParentRl must
 * run first, since it builds the DvrNvrStateViewHelper that setChannel, setOnlineType and every
 * posted update use. Connection, channel, video, timeout and playing callbacks each map a state to
 * one helper call. Each call is posted to a Handler, so the view work runs on the thread that
 * created this object. A single tap reports this screen as selected, a double tap asks to swap
 * between one- and four-screen layouts, and the retry button goes to the retry listener.
 */
package com.velravik.ipc.player.domain;

import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.velravik.ipc.player.constant.ChannelChangeState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.listener.OnDoubleClickListener;
import com.velravik.ipc.player.listener.OnScreenSelectedListener;
import com.velravik.ipc.player.util.ClickUtil;
import com.velravik.ipc.player.util.DvrNvrStateViewHelper;
import com.velravik.ipc.player.util.LogUtil;
import com.velravik.video.player.R;
import com.velravik.video.sdk.platform.constant.OnlineType;

public class DNScreenInfo implements OnClickListener, OnDoubleClickListener{

	private final String TAG = "DNScreenInfo";

	/**
	 * Identifies this screen in every selection and layout-change request.
	 */
	private ScreenBit mScreenBit;

	/**
	 * Null means no channel is bound, and double taps are then ignored.
	 */
	private Integer mChannel;

    /*view helper*/
    private DvrNvrStateViewHelper mViewHelper;

    /**parentRl**/
	private RelativeLayout mParentRl;

	private ScreenType mScreenType;

	/**
	 * A no-argument Handler binds to the creating thread's Looper, so this object must be created
	 * on a Looper thread, normally the UI thread, where posted updates then run in the order
	 * posted.
	 */
	private Handler handler = new Handler();

	private OnScreenSelectedListener mScreenSelectedListener;

	private OnClickListener mOnRetryClickListener;


	public void setScreenBit(ScreenBit screenBit) {
		this.mScreenBit = screenBit;
	}

	public ScreenBit getScreenBit() {
		return mScreenBit;
	}

	public void setScreenType(ScreenType screenType){
		this.mScreenType = screenType;
	}

	/**
	 * Call this before setChannel, setOnlineType or any callback whose posted task can run,
	 * because mViewHelper is null until here. The helper gets this object as its click listener,
	 * so its retry and start/stop buttons arrive in onClick.
	 */
	public void setParentRl(RelativeLayout parentRl) {
		this.mParentRl = parentRl;
        this.mViewHelper = new DvrNvrStateViewHelper(parentRl,this);
		LogUtil.d(TAG,"setParentRl");
        ClickUtil.registerDoubleClickListener(mParentRl,this);
	}

	public RelativeLayout getParentRl() {
		return mParentRl;
	}

    /**
     * 设置该seat对应的channel
     */
    public void setChannel(Integer channel) {
        this.mChannel = channel;
        // With null the helper shows the empty state, and its gated show methods then do nothing.
        mViewHelper.setChannel(channel);
    }

	/**
	 * 获取该seat对应的channel
	 */
	public Integer getChannel() {
		return mChannel;
	}

	public void setOnScreenSelectedListener(OnScreenSelectedListener listener) {
		this.mScreenSelectedListener = listener;
	}


	public void setOnRetryClickListenr(OnClickListener listener) {
		this.mOnRetryClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no retry listener set, a retry click is dropped.
		if (v.getId() == R.id.velravik_video_play_vedio_state_iv) {
			if (mOnRetryClickListener != null) {
				mOnRetryClickListener.onClick(v);
			}
		} else if (v.getId() == R.id.velravik_video_play_vedio_start_stop_iv) {
		}
	}

    /**
     *设置建立连接状态
     */
	public void onConnState(ConnState connState) {
		// May be called from any thread, whose name the log records; each branch only posts the
		// view change.
		if (connState == ConnState.CONN_PRE) {
			LogUtil.d(TAG, "准备连接设备"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
			handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showConn_Pre_stateView();
				}
			});
		} else if (connState == ConnState.CONN_ING) {
			LogUtil.d(TAG, "正在连接设备"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
			handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showConn_Ing_stateView();
				}
			});
		} else if (connState == ConnState.CONN_SUCCESS) {
			LogUtil.d(TAG, "连接设备成功"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showConn_Success_stateView();
				}
			});
		} else if (connState == ConnState.CONN_FIAL) {
			LogUtil.d(TAG, "连接设备失败了"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showConn_Fail_stateView();
				}
			});
		} else if (connState == ConnState.ERROR) {
			LogUtil.d(TAG, "连接出现错误了"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
			handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showConn_Error_stateView();
				}
			});
		}
	}


	/**
	 * 重置通道的结果监听回调
	 */
    public void onChannelState(ChannelChangeState changeState) {
		LogUtil.d(TAG,"重置通道_changeState="+changeState);
		if(changeState == ChannelChangeState.CHANGING){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showChannel_Ing_stateView();
				}
			});
		}else if(changeState == ChannelChangeState.SUCCESS){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showChannel_Success_stateView();
				}
			});
		}else if(changeState == ChannelChangeState.FAIL){
			handler.post(new Runnable() {
				@Override
				public void run() {
					mViewHelper.showChannel_Fial_stateView();
				}
			});
		}
	}

	/**
	 * 视频监听回调状态
	 */
    public void onVideoState(VideoState videoState){
        // CONN_ING moves the ring from 50 toward 95, while RUNNING keeps the ring where it is.
        if(videoState == VideoState.CONN_ING){
            LogUtil.d(TAG,"正在开启视频");
            handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showVedio_Ing_stateView();
				}
			});
        }else if(videoState == VideoState.RUNNING){
            LogUtil.d(TAG, "视频缓冲中");
            handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showVedio_Success_stateView();
				}
			});
        }else if(videoState == VideoState.STOPING){
            LogUtil.d(TAG,"视频关闭中");
            handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showVedio_Stopping_stateView();
				}
			});
        }else if(videoState == VideoState.IDLE||videoState == VideoState.STOP_FAIL){
            LogUtil.d(TAG,"视频关闭完成:"+videoState);
            handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});
        }else if(videoState == VideoState.START_FAIL) {
            LogUtil.d(TAG,"开启视屏失败");
            handler.post(new Runnable() {
				@Override
				public void run() {
                    mViewHelper.showVedio_Fail_stateView();
				}
			});
        }
    }

    /**
     * 视频播放超时
     */
    public void onTimeOut(){
        handler.post(new Runnable() {
			@Override
			public void run() {
                mViewHelper.showVideo_Timeout_stateView();
			}
		});
    }

    /**
     * 视频开始播放
     */
    public void onVideoPlaying(int channel){
        // The overlay is not hidden at once: the helper drives the ring to 100 and hides the
        // overlay when that animation ends.
        handler.post(new Runnable() {
			@Override
			public void run() {
                mViewHelper.goneVedioStateView();
			}
		});
    }

	@Override
	public void OnSingleClick(View view) {
		// The first argument is always null, and the listener tells screens apart by mScreenBit.
		if(mScreenSelectedListener!=null){
			mScreenSelectedListener.onScreenSelected(null,mScreenBit);
		}
	}

	@Override
	public void OnDoubleClick(View view) {
		// Needs a listener, switching enabled and a bound channel. For example, ONE requests FOUR,
		// while FOUR, any other type or null requests ONE. mScreenType is not changed here, so the
		// owner must call setScreenType for the next double tap to toggle back.
		if(mScreenSelectedListener!=null && supportSwitchScreen && mChannel!=null){
			mScreenSelectedListener.onScreenTypeChanged(ScreenType.ONE.equals(mScreenType)? ScreenType.FOUR : ScreenType.ONE,mScreenBit);
		}
	}

    /**
     * Calls the helper directly rather than posting, so it must run on the UI thread. Only OFFLINE
     * changes the view.
     */
    public void setOnlineType(OnlineType onlineType) {
        if(OnlineType.OFFLINE.equals(onlineType)){
            mViewHelper.showDevice_offline_stateView();
        }
    }

	/**
	 * False by default, so double taps are ignored until setSupportSwitchScreen(true) is called.
	 */
	private boolean supportSwitchScreen;

	public void setSupportSwitchScreen(boolean isSupportSwitchScreen){
		this.supportSwitchScreen = isSupportSwitchScreen;
	}
}
