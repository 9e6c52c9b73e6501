/*
 * Ties one multi-channel player to a split-screen layout and relays what each reports. It
 * registers itself as the player's listener for connection, channel-change, video, audio,
 * talkback, view and helper events, and as the layout's listener for screen selection, retry
 * clicks and touch zoom. It pushes each state into every channel region view and then to optional
 * outside listeners. Setup runs setParentRl, setAnomalyLayout, setPlayer, setSupportSwitchScreen,
 * setSource, then start. After that a successful connect sends the channels and a successful
 * channel change starts video. In single-screen mode, pinch and pan gestures set the scale and
 * offset on the player's GL surface view and keep the zoom label in step.
 */
package com.velravik.ipc.player.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.ipc.player.MulDanaDvrNvrPlayer;
import com.velravik.ipc.player.constant.AudioState;
import com.velravik.ipc.player.constant.ChannelChangeState;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.TalkState;
import com.velravik.ipc.player.constant.Type;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.constant.ZoomState;
import com.velravik.ipc.player.listener.OnAudioStateChangedListener;
import com.velravik.ipc.player.listener.OnChannelChangeStateListener;
import com.velravik.ipc.player.listener.OnConnStateChangedListener;
import com.velravik.ipc.player.listener.OnDNScreenSelectedListener;
import com.velravik.ipc.player.listener.OnPlayerHelperHandler;
import com.velravik.ipc.player.listener.OnPlayerViewChangeListener;
import com.velravik.ipc.player.listener.OnTalkbackStateChangedListener;
import com.velravik.ipc.player.listener.OnVideoStateChangedListener;
import com.velravik.ipc.player.util.DensityConvertUtil;
import com.velravik.ipc.player.util.LogUtil;
import com.velravik.ipc.player.view.AnomalyScreenLayout;
import com.velravik.ipc.player.view.ChannelRegionView;
import com.velravik.video.interf.MulPlayerInterf;
import com.velravik.video.player.R;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.Device;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MulDNPlayerInfo implements OnChannelChangeStateListener,OnConnStateChangedListener,OnVideoStateChangedListener,OnPlayerViewChangeListener,OnPlayerHelperHandler
,OnAudioStateChangedListener,OnTalkbackStateChangedListener,OnDNScreenSelectedListener, AnomalyScreenLayout.OnTouchZoomListener{
	/**
	 * Must be set through setAnomalyLayout before setSource, start or any player callback, since
	 * those use it without a null check.
	 */
	private AnomalyScreenLayout mAnomalLayout;
	
	
	private OnlineType mOnlineType;
	private Device mDevice;
	private MulDanaDvrNvrPlayer mPlayer;
	private RelativeLayout mParentRl;
	/**
	 * 主通道
	 */
	private int mMainChannel;
	/**
	 * Last known connection state: start reads it from the player and connect overwrites it.
	 */
	private ConnState mConnState;
	private ScreenType mPreScreenType;
	private ScreenType mScreenType;
	/**
	 * Screen index whose channel is used for single-screen channel selection and for PTZ; start
	 * and onScreenTypeChanged set it.
	 */
	private int mSelectedScreenNo;
	/**
	 * Screen count that the layout frame reported when setSource built it.
	 */
	private int mTotalScreenNum;
	private OnConnStateChangedListener mConnStateListener;
	private OnVideoStateChangedListener mVideoStateListener;
	private OnAudioStateChangedListener mAudioStateListener;
	private OnTalkbackStateChangedListener mTalkbackStateListener;
	private OnPlayerViewChangeListener mPlayerViewListener;
	private OnDNScreenSelectedListener mScreenSelectedListener;
	
	/**
	 * Passed into setLayoutFrame by setSource, so it must be set before setSource runs.
	 */
	private boolean isSupportSwitchScreen;
	// 前端重试链接
	private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleChangeChannel();
		}
	};
	
	/**
	 * 视频状态
	 */
	private VideoState mVideoState = VideoState.IDLE;
	/**
	 * 音频状态
	 */
	private AudioState mAudioState = AudioState.IDLE;
	/**
	 * 对讲状态
	 */
	private TalkState mTalkState = TalkState.IDLE;
	
	/**
	 * Snapshot of the layout's display channels, taken by start when the device is not offline and
	 * sent in multi-screen mode; it stays null until then.
	 */
	private int[][] channels;
	
	private GestureDetector mDetector;
	private TextView mZoomTv;
	/**
	 * start resets the zoom only when this is ZOOM.
	 */
	private ZoomState zoomState = ZoomState.NONE;
	/**
	 * Scale during a pinch; 0 means no move has happened since the last commit on pointer-up.
	 */
	float tempScale = 0;
	 float oldDist;
	 float newDist;
	 /**
	  * touchMode values; the initial 0 is neither, so panning needs an ACTION_DOWN first.
	  */
	 final int ZOOM = 2;
	 final int NONE = -1;
	 float downX,movedX;  
	 float downY,movedY;
	 float maxZoom = 2f;
	 int touchMode = 0;
	 /**
	  * Pinch centre mapped into unscaled view coordinates by midPoint.
	  */
	 PointF mid = new PointF();	
	 /**
	  * Pinch-centre ratios from the previous move; equal ratios on the next move mean the same
	  * pinch is continuing.
	  */
	 float preRateX;
	 float preRateY;
	/**
	 * Committed zoom factor: 1 is unzoomed and maxZoom is the top.
	 */
	public float scale = 1;
	private Type mType;
	private int[] mChannels;
	/**
	 * 触摸中心的屏幕坐标
	 */
	float preScreenX,preScreenY;
	/**
	 * Used for display metrics, orientation and dp-to-pixel conversion of the zoom label margin.
	 */
	private Context ct;
	
	public MulDNPlayerInfo(Context ct){
		this.ct = ct;
	}
	
	/**
	 * Updates the layout's screen-to-channel map that later getChannelByScreenNo lookups read.
	 */
	public void setChannelToScreenInfo(int screenNo, Integer channel) {
		mAnomalLayout.updateSelectedScreenChannelNo(screenNo, channel);
	}
	
	public void setDevice(Device devivce){
		this.mDevice = devivce;
	}
	/**
	 * The parent must contain the zoom text view, because showVideo_Zoom_View uses it without a
	 * null check.
	 */
	public void setParentRl(RelativeLayout parentRl){
		this.mParentRl = parentRl;
		mZoomTv = (TextView)mParentRl.findViewById(R.id.velravik_video_play_video_zoom_scale_tv);
	}
	public RelativeLayout getParentRl(){
		return mParentRl;
	}
	/**
	 * Replaces whatever selection, retry and touch-zoom listeners the layout had with this object.
	 */
	public void setAnomalyLayout(AnomalyScreenLayout anomalLayout){
		this.mAnomalLayout = anomalLayout;
		mAnomalLayout.setOnDNScreenSelectedListener(this);
		mAnomalLayout.setOnRetryClickListenr(mRetryClickListener);
		mAnomalLayout.setOnTouchZoomListener(this);
	}
	
	/**
	 * The player must actually be a MulDanaDvrNvrPlayer, or the cast throws. Outside listeners
	 * then go through this class's setters, because this object takes every player callback.
	 */
	public void setPlayer(MulPlayerInterf player){
		this.mPlayer = (MulDanaDvrNvrPlayer) player;
		mPlayer.setOnConnStateChangedListener(this);
		mPlayer.setOnChannelChangeStateListener(this);
		mPlayer.setOnAudioStateChangedListener(this);
		mPlayer.setOnVideoStateChangedListener(this);
		mPlayer.setOnTalkbackStateChangedListener(this);
		mPlayer.setOnPlayerViewChangeListener(this);
		mPlayer.setOnPlayerHelperHandler(this);
	}
	
	public MulDanaDvrNvrPlayer getPlayer(){
		return mPlayer;
	}
	
	/**
	 * Rebuilds the surface view and the player, in that order, only when a player is set.
	 */
	public void resetPlayer(){
		if(mPlayer != null){
			mPlayer.initSurfaceView();
			mPlayer.initVelravikPlayer();
		}
	}
	
	/**
	 * The device must not be null. setSupportSwitchScreen must run beforehand for its flag to
	 * reach the layout frame. It always returns true.
	 */
	public boolean setSource(Device device,Type type,int[][] channels){
		this.mDevice = device;
		this.mOnlineType = mDevice.getOnlineType();
		this.mAnomalLayout.setOnlineType(mOnlineType);
		// The main channel is taken from the type's integer value.
		this.mMainChannel = type.getValue();
		this.mType = type;
		//根据设备channelsArr，创建Layout布局 
		this.mTotalScreenNum = mAnomalLayout.setLayoutFrame(channels,isSupportSwitchScreen);
		return true;
	}
	
	public int getTotalScreenNum(){
		return this.mTotalScreenNum;
	}
	
	public AnomalyScreenLayout getAnomalyScreenLayout(){
		return this.mAnomalLayout;
	}
	
	/**
	 * Returns true only for a device that is not offline and either starts preparing or, already
	 * connected, has its channels sent. Offline devices still get the layout switch and the audio
	 * change.
	 */
	public boolean start(ScreenType screenType,int screenNo){
		boolean isExeced = false;
		mScreenType = screenType;
		mSelectedScreenNo = screenNo;
		// The layout switches first so that cacheDisplayChannels reads the channels for the new
		// screen type.
		mAnomalLayout.changeScreenType(mScreenType,screenNo);
		// Single screen enables audio and clears any zoom; multi-screen disables audio. Other
		// types leave audio as it was.
		if(ScreenType.ONE.equals(screenType)){
			mPlayer.setAudioEnable(true);
			if(zoomState == ZoomState.ZOOM)
				resetVideoZoom();
		}else if(ScreenType.MULTI.equals(screenType)){
			mPlayer.setAudioEnable(false);
		}
		// Any running audio is stopped whatever the screen type.
		mPlayer.stopAudio();	
		if(!OnlineType.OFFLINE.equals(mOnlineType)){
			// Cached before handleChangeChannel, whose multi-screen branch sends this array.
			cacheDisplayChannels();
			mConnState = mPlayer.getConnState();
			boolean setSourceRetCode = mPlayer.setSource(this.mDevice);
			// The state is read before setSource. When not yet connected, prepare starts the
			// connection and the connect callback later sends the channels; a false setSource
			// result leaves nothing done.
			if(!ConnState.CONN_SUCCESS.equals(mConnState)){
				if(setSourceRetCode){
					mPlayer.prepare();
					isExeced = true;
				}
			}else{
				handleChangeChannel();
				isExeced = true;
			}
		}
		return isExeced;
	}
	
	private void cacheDisplayChannels() {
		this.channels=mAnomalLayout.getDisplayChannels();
	}

	/**
	 * The force flag is passed straight to the player.
	 */
	public void release(boolean force){
		if(mPlayer != null)
			mPlayer.release(force);
	}
	
	/**
	 * Stops only when both a player and a device are set.
	 */
	public void stop(){
		if(mPlayer != null && mDevice != null){
			mPlayer.stop();
		}
	}

	/**
	 * Only SUCCESS starts video. Every region view gets the state whatever it is.
	 */
	@Override
	public void onChanged(String deviceId, int[] channels,
			ChannelChangeState channelChangeState) {
		if(channelChangeState == ChannelChangeState.SUCCESS)
			handleStartVideo();
		for(ChannelRegionView v : mAnomalLayout.getChannelRegionViewList()){
			v.onChannelState(channelChangeState);
		}
	}

	@Override
	public void connect(Device device, ConnState connstate) {
		LogUtil.i("DNPlayerInfo","connect_ConnState="+ connstate);
		mConnState = connstate;
		if(connstate == ConnState.CONN_SUCCESS)
			handleChangeChannel();
		for(ChannelRegionView v : mAnomalLayout.getChannelRegionViewList()){
			v.onConnState(connstate);
		}
		if(mConnStateListener != null)
			mConnStateListener.connect(device, connstate);
	}
	
	/**
	 * DVR_NVR and DVR_NVR_IRREGULAR start with the single-element array {0}; DVR2_NVR2 and
	 * DVR1_NVR1 start with mChannels. Any other type starts nothing.
	 */
	private void handleStartVideo(){
		if(Type.DVR_NVR.equals(mType)){
			mPlayer.start(new int[]{0});
		}
		else if(Type.DVR2_NVR2.equals(mType)){
			mPlayer.start(mChannels);
		}
		else if(Type.DVR1_NVR1.equals(mType)){
			mPlayer.start(mChannels);
		}else if(Type.DVR_NVR_IRREGULAR.equals(mType)){
			mPlayer.start(new int[]{0});
		}
	}
	
	/**
	 * mDevice must be set. The layout player (DVR_NVR_IRREGULAR) asks for its layout's channels
	 * whatever the device, as for irregular devices. In single-screen mode the selected screen
	 * must map to a channel, because a null Integer fails when unboxed. Other screen types send
	 * nothing.
	 */
	private void handleChangeChannel(){
		DeviceType deviceType = mDevice.getDeviceType();
		if(Type.DVR_NVR_IRREGULAR.equals(mType)||DeviceType.DVR_IRREGULAR==deviceType||DeviceType.NVR_IRREGULAR==deviceType){
			if(mScreenType==ScreenType.MULTI){
				
				// Multi-screen sends the cached 2D array through setChannels, while the
				// single-screen and other branches use setChananels with a 1D array.
				mPlayer.setChannels(channels);
			}else if(mScreenType==ScreenType.ONE){
				
				mPlayer.setChananels(new int[]{mAnomalLayout.getChannelByScreenNo(mSelectedScreenNo)});
			}
		}
		else{
			mPlayer.setChananels(mChannels);
		}
	}

	/**
	 * Stores the state shared by all screens, then passes it to each region and to the outside
	 * listener.
	 */
	@Override
	public void onChanged(Device device,VideoState videoState) {
		this.mVideoState = videoState;
		for(ChannelRegionView v : mAnomalLayout.getChannelRegionViewList()){
			v.onVideoState(videoState);
		}
		if(mVideoStateListener != null)
			mVideoStateListener.onChanged(device, videoState);
	}

	
	@Override
	public void onChanged(Device device,AudioState audioStateValue) {
		this.mAudioState = audioStateValue;
		if(mAudioStateListener != null)
			mAudioStateListener.onChanged(device, mAudioState);
	}

	
	@Override
	public void onChanged(Device device,TalkState talkbackStateValue) {
		this.mTalkState = talkbackStateValue;
		if(mTalkbackStateListener != null)
			mTalkbackStateListener.onChanged(device, talkbackStateValue);
	}

	/**
	 * Marking START_FAIL also disables touch zoom until the next PLAYING.
	 */
	@Override
	public void onVideoTimout() {
		this.mVideoState = VideoState.START_FAIL;
		for(ChannelRegionView v : mAnomalLayout.getChannelRegionViewList()){
			v.onTimeOut();
		}
		if(mVideoStateListener != null)
			mVideoStateListener.onChanged(mDevice, mVideoState);
	}

	@Override
	public void onVideoSizeChange(int channel, int videoWidth, int videoHeight) {
	}


	/**
	 * The state becomes PLAYING and the regions hear of it for any channel, but the outside
	 * listener is skipped when the channel is -1.
	 */
	@Override
	public void onVideoPlaying(String deviceId, int channel) {
		this.mVideoState = VideoState.PLAYING;
		LogUtil.i("DNPlayerInfo","onVideoPlaying_channel="+ channel);
		for(ChannelRegionView v : mAnomalLayout.getChannelRegionViewList()){
			v.onVideoPlaying(channel);
		}
		if(mVideoStateListener != null && channel != -1)
			mVideoStateListener.onChanged(mDevice, mVideoState);
	}

	/**
	 * Must follow setAnomalyLayout, which it dereferences, and precede setSource, which reads the
	 * flag.
	 */
	public void setSupportSwitchScreen(boolean isSupportSwitchScreen){
		this.isSupportSwitchScreen = isSupportSwitchScreen;
		this.mAnomalLayout.setSupportSwitchScreen(isSupportSwitchScreen);
	}
	
	/**
	 * 多通道视频的清晰度控制
	 * 50为大清，20为小清
	 */
	@Override
	public int getVideoQuality() {
		return !Type.DVR_NVR.equals(mType) && !Type.DVR1_NVR1.equals(mType)
				?Type.DVR2_NVR2.equals(mType)
					?!ScreenType.ONE.equals(mScreenType)
						?ScreenType.FOUR.equals(mScreenType)?20:50
						:50
					:50
				:50;
	}

	/**
	 * The ScreenBit argument is ignored; the one state shared by all screens is returned.
	 */
	public VideoState getVideoState(ScreenBit bit){
		return mVideoState;
	}
	
	public AudioState getAudioState(ScreenBit bit){
		return mAudioState;
	}
	
	public TalkState getTalkState(ScreenBit bit){
		return mTalkState;
	}
	
	/**
	 * screenType is not used. Returns false without acting when the screen number maps to no
	 * channel.
	 */
	public boolean startAudio(ScreenType screenType,int selectedNo){
		boolean isExeced = false; 
		Integer channel = mAnomalLayout.getChannelByScreenNo(selectedNo);
		if(channel != null){
			mPlayer.startAudio(channel);
			isExeced = true;
		}
		return isExeced;
	}
	
	public boolean stopAudio(ScreenType screenType,int selectedNo){
		boolean isExeced = false; 
		Integer channel = mAnomalLayout.getChannelByScreenNo(selectedNo);
		if(channel != null){
			mPlayer.stopAudio(channel);
			isExeced = true;
		}
		return isExeced;
	}
	
	public boolean startTalkback(ScreenType screenType,int selectedNo){
		boolean isExeced = false; 
		Integer channel = mAnomalLayout.getChannelByScreenNo(selectedNo);
		if(channel != null){
			mPlayer.startTalk(channel);
			isExeced = true;
		}
		return isExeced;
	}
	
	public boolean stopTalkback(ScreenType screenType,int selectedNo){
		boolean isExeced = false; 
		Integer channel = mAnomalLayout.getChannelByScreenNo(selectedNo);
		if(channel != null){
			mPlayer.stopTalk(channel);
			isExeced = true;
		}
		return isExeced;
	}
	
	/**
	 * The channel only gates the call; the player records from the path alone.
	 */
	public boolean startRecord(ScreenType screenType,String recordPath,int selectedNo){
		boolean isExeced = false; 
		Integer channel = mAnomalLayout.getChannelByScreenNo(selectedNo);
		if(channel != null){
			mPlayer.startRecord(recordPath);
			isExeced = true;
		}
		return isExeced;
	}
	
	public boolean stopRecord(ScreenType screenType,int selectedNo){
		boolean isExeced = false; 
		Integer channel = mAnomalLayout.getChannelByScreenNo(selectedNo);
		if(channel != null){
			mPlayer.stopRecord();
			isExeced = true;
		}
		return isExeced;
	}
	
	public boolean snapShot(ScreenType screenType,String filePath,int selectedNo,boolean videoThumb,boolean broadcast){
		// Defaults simpleChannel to true and force to false.
		return snapShot(screenType, filePath, selectedNo, videoThumb, broadcast,true,false);
	}
	
	/**
	 * An empty path or null screen type gives false. DVR2_NVR2 returns the player's own result and
	 * is the only type that uses simpleChannel and force. Other types return true once the call is
	 * issued, with broadcast choosing which snapshot method runs.
	 */
	public boolean snapShot(ScreenType screenType,String filePath,int selectedNo,boolean videoThumb,boolean broadcast,boolean simpleChannel,boolean force){
		boolean isExeced = false;
		if(TextUtils.isEmpty(filePath) || screenType == null){
			isExeced =false;
		}else if(Type.DVR2_NVR2.equals(mType))
			isExeced = mPlayer.screenSnapShot(filePath, screenType, broadcast,simpleChannel,force);
		else{
			if(broadcast)
				mPlayer.snapShot(videoThumb, filePath);
			else
				mPlayer.snapShotWithoutBroadcast(videoThumb, filePath);
			isExeced = true;
		}			
		return isExeced;
	}
	
	/**
	 * Acts on the selected screen's channel and quietly does nothing if that channel, the player,
	 * the PTZ command or the device is missing.
	 */
	public void setDevicePtz(PTZ ptz, DeviceResultHandler resultHandler){
		Integer selectChannel = mAnomalLayout.getChannelByScreenNo(mSelectedScreenNo);

		if(selectChannel != null && mPlayer != null && ptz != null && mDevice != null){
			mPlayer.setDevicePtz(ptz, selectChannel, resultHandler);
		}
	}
	
	
	/**
	 * 设置回调
	 */
	public void setOnConnStateChangedListener(OnConnStateChangedListener connStateListener){
		this.mConnStateListener = connStateListener;
	}
	
	public void setOnVideoStateChangedListener(OnVideoStateChangedListener videoStateListener){
		this.mVideoStateListener = videoStateListener;
	}
	
	public void setOnAudioStateChangedListener(OnAudioStateChangedListener audioStateListener){
		this.mAudioStateListener = audioStateListener;
	}
	
	public void setOnTalkbackStateChangedListener(OnTalkbackStateChangedListener talkbackListener){
		this.mTalkbackStateListener = talkbackListener;
	}
	
	public void setOnPlayerViewChangeListener(OnPlayerViewChangeListener playerStateChangeListener){
		this.mPlayerViewListener = playerStateChangeListener;
	}

	public void setOnScreenSelectedListener(OnDNScreenSelectedListener onScreenSelectedListener){
		this.mScreenSelectedListener = onScreenSelectedListener;
	}
	/**
	 * Selection is only forwarded; no channel or player state changes here.
	 */
	@Override
	public void onScreenSelected(ScreenType screenType, int selectedNo) {
		if(mScreenSelectedListener != null)
			mScreenSelectedListener.onScreenSelected(screenType, selectedNo);
	}

	/**
	 * Re-sends channels for the new screen type whatever mType is, using the channels cached by
	 * start. In ONE mode an unmapped screen number fails when the null Integer is unboxed.
	 */
	@Override
	public void onScreenTypeChanged(ScreenType screenType,int selectedNo) {
		this.mScreenType = screenType;
		this.mSelectedScreenNo = selectedNo;
		if(mScreenType==ScreenType.MULTI){
			
			mPlayer.setChannels(channels);
		}else if(mScreenType==ScreenType.ONE){
			
			mPlayer.setChananels(new int[]{mAnomalLayout.getChannelByScreenNo(selectedNo)});
		}
		if(mScreenSelectedListener != null)
			mScreenSelectedListener.onScreenTypeChanged(screenType, selectedNo);
	}

	/**
	 * x and y are screen coordinates checked against each region's global visible rect. The first
	 * region that contains the point wins, and 0 is returned when none does or the list is null.
	 */
	public int getScreenNoByXY(int x,int y){
		for(int i = 0 ; mAnomalLayout.getChannelRegionViewList() != null && i < mAnomalLayout.getChannelRegionViewList().size() ; i++){
			ChannelRegionView regionView = mAnomalLayout.getChannelRegionViewList().get(i);
			if(regionView != null){
				Rect r= new Rect();
				regionView.getGlobalVisibleRect(r);
				if(r.contains(x, y)){
					return regionView.getScreenNo();
				}
			}
		}
		return 0;
	}
	
	/**
	 * @return 返回当前分屏中现实的通道号
	 */
	public List<Integer> getChannelNoInScreens(){
		List<Integer> channels = new ArrayList<Integer>();
		for(int i = 0 ; mAnomalLayout.getChannelRegionViewList() != null && i < mAnomalLayout.getChannelRegionViewList().size() ; i++){
			ChannelRegionView regionView = mAnomalLayout.getChannelRegionViewList().get(i);
			AnomalyScreenLayout.ChannelRect tag = regionView.getTag();
			if(tag != null && tag.mChannel != 0){
				channels.add(tag.mChannel);
			}
		}
		return channels;
	}

	/**
	 * 画面复位
	 */
	@Override
	public boolean resetVideoZoom(){
		if(mPlayer.mGlSurfView!=null){
			scale = 1;
			preRateX = 0;
			preRateY = 0;
			changeZoomState(ZoomState.NONE,scale);
			mPlayer.mGlSurfView.changeRenderRoundTo(0, 0);
			mPlayer.mGlSurfView.changeRenderSize(0, 0, 1, 1);
		}
		return true;
	}

	@Override
	public boolean onTouchZoom(MotionEvent event) {
		// Ignored events still return true, so the layout treats them as handled.
		if( !VideoState.PLAYING.equals(mVideoState) || mPlayer==null||mPlayer.mGlSurfView==null || !ScreenType.ONE.equals(mScreenType) ) return true;//视频未播放时不处理
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 当有屏幕被触摸的方法（屏幕上有一个点被按住）
		case MotionEvent.ACTION_DOWN:
			touchMode = NONE;
			downX = event.getX();  
            downY = event.getY();
			break;
		
		// A second finger starts zoom mode with the starting distance and centre; any further
		// finger returns false.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2 ) {
				touchMode = ZOOM;
				oldDist = spacing(event);
				midPoint(mid,event);
			}else{
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2 ) {
				newDist = spacing(event);
					float dd = newDist - oldDist;
					// Scale grows 0.01 per pixel the fingers spread beyond their distance at
					// pointer-down, starting from the committed scale, then is clamped to [1,
					// maxZoom]. For example, scale 1 and a spread 60 px wider gives 1.6, and 150
					// px wider gives 2.5, which is clamped to 2.
					tempScale =scale+ 0.01f * dd;
					if(tempScale>maxZoom)tempScale = maxZoom;
					else if(tempScale<1)tempScale = 1;
					changeZoomState(ZoomState.ZOOM,tempScale);
					//判断零点是否在同一点
					float rx = mid.x/mPlayer.getMeasuredWidth();
					float ry = mid.y/mPlayer.getMeasuredHeight();
					// With the same centre, the offset keeps the zoom anchored at it and is then
					// clamped into [-(s-1)*W, 0]. For example, W 1000, tempScale 1.5, rx 0.4 and
					// bound 0 give xx -200 and transX -200, which is inside [-500, 0], so dX is 0.
					if(preRateX == rx && preRateY == ry){
						float dX = 0;
						float dY = 0;
						int xx = (int) (-(tempScale - 1f)*mPlayer.getMeasuredWidth()*rx);
						int yy = (int) (-(tempScale - 1f)*mPlayer.getMeasuredHeight()*ry);
						int transX = (int)(xx+mPlayer.mGlSurfView.getBoundX());
						int transY = (int)(yy+mPlayer.mGlSurfView.getBoundY());
						if(transX > 0)
							dX = -transX;
						else if(transX < (-(tempScale - 1f)*mPlayer.getMeasuredWidth())){
							dX = -(tempScale - 1f)*mPlayer.getMeasuredWidth()-transX;
						}
						if(transY > 0)
							dY = -transY;
						else if(transY < (-(tempScale - 1f)*mPlayer.getMeasuredHeight())){
							dY = -(tempScale - 1f)*mPlayer.getMeasuredHeight()-transY;
						}
						mPlayer.mGlSurfView.changeRenderBoundBy(dX,dY);
						// Display metrics are only read for the log line.
						WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						DisplayMetrics outMetrics = new DisplayMetrics();
						display.getMetrics(outMetrics);
						LogUtil.i("ScreenInfo_gl","ScreenWidth = " + outMetrics.widthPixels+" ;ScreenHeigh = " + outMetrics.heightPixels);
					}else{
						// A new centre moves the render by the gap between the previous screen
						// midpoint and the mapped centre.
						mPlayer.mGlSurfView.changeRenderRoundTo(preScreenX - mid.x, preScreenY - mid.y);
					}
					// Scales around the centre ratio with equal x and y factors.
					mPlayer.mGlSurfView.changeRenderSize(rx, ry, tempScale, tempScale);
					preRateX = rx;
					preRateY = ry;
			}else if(event.getPointerCount() == 1 && touchMode == NONE && scale>1){
				float dX = event.getX() -downX;
				float dY = event.getY() -downY;
				//判断是否超出边界范围 mPlayer.getMeasuredWidth()
				float tX = mPlayer.mGlSurfView.getTransX() + dX;
				if(tX>0)
					dX = -mPlayer.mGlSurfView.getTransX();
				if(tX<(-(scale - 1f)*mPlayer.getMeasuredWidth()))
					dX = -(scale - 1f)*mPlayer.getMeasuredWidth()-mPlayer.mGlSurfView.getTransX();
				float tY = mPlayer.mGlSurfView.getTransY() - dY;
				if(tY>0)
					dY = mPlayer.mGlSurfView.getTransY();
				if(tY<(-(scale - 1f)*mPlayer.getMeasuredHeight()))
					dY = (scale - 1f)*mPlayer.getMeasuredHeight() + mPlayer.mGlSurfView.getTransY();
				mPlayer.mGlSurfView.changeRenderBoundBy(dX,-dY);
				// Resetting the start point makes each move apply only its own small step.
				downX = event.getX();  
			    downY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The pointer count still includes the finger being lifted, so 2 means a two-finger
			// pinch has just ended. Only then is tempScale committed; a pinch without a move keeps
			// the scale.
			if (touchMode == ZOOM && event.getPointerCount() ==2 ) {
				scale = tempScale==0?scale:tempScale<1?1:tempScale;
				tempScale = 0;
				changeZoomState(scale == 1?ZoomState.NONE:ZoomState.ZOOM,scale);
			}
			break;
		}
		return true;
	}
	/**
	 * Gives 0 with fewer than two pointers, otherwise the straight-line distance between pointers
	 * 0 and 1.
	 */
	private float spacing(MotionEvent event) {
		float dist=0;
		if(event.getPointerCount()>1){
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			dist = (float) Math.sqrt(x * x + y * y);
		}
		return dist;
	}
	/**
	 * Maps the screen midpoint to unscaled content by removing the translation and dividing by the
	 * scale. For example, W 1000, scale 2, transX -500 and midpoint x 300 give 400. It also stores
	 * the raw midpoint with Y measured from the bottom.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		if(event.getPointerCount()>1){
			if(mPlayer == null)return;
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			
			float mx = (((x)/2 - mPlayer.mGlSurfView.getTransX())/(mPlayer.getMeasuredWidth()*scale))*mPlayer.getMeasuredWidth();
			float my = ((mPlayer.getMeasuredHeight()-(y)/2 - mPlayer.mGlSurfView.getTransY())/(mPlayer.getMeasuredHeight()*scale))*mPlayer.getMeasuredHeight();
			LogUtil.i("ScreenInfo","midX = " + mx+"; midY = " + my);
			point.set(mx, my);
			preScreenX = x/2;
			preScreenY = mPlayer.getMeasuredHeight()-y/2;
		}
	}

	/**
	 * Pushes the scale to the layout and places the label 2 dp down in portrait or 50 dp in
	 * landscape; any other orientation gets margin 0.
	 */
	private void changeZoomState(ZoomState zoomStateValue,float scale){
		LogUtil.i("zoom_scale","scale = " + scale + "; zoomState = " + zoomStateValue);
		mAnomalLayout.setScale(scale);
		this.zoomState = zoomStateValue;
		int marginTop = 0;
		int orientation = ct.getResources().getConfiguration().orientation;
		if(Configuration.ORIENTATION_PORTRAIT == orientation){
			marginTop = DensityConvertUtil.dip2px(ct, 2);
		}
		else if(Configuration.ORIENTATION_LANDSCAPE == orientation){
			marginTop = DensityConvertUtil.dip2px(ct, 50);
		}
		showVideo_Zoom_View(zoomStateValue, scale, marginTop, maxZoom);
	}
	
	/**
	 * NONE hides and clears the label. ZOOM shows MAX at the limit, or otherwise one decimal plus
	 * a string resource suffix, so 1.234 shows as 1.2. Other states change nothing.
	 */
	public void showVideo_Zoom_View(ZoomState zoomState,float scale,int marginTop,float maxZoom){
		if(ZoomState.NONE.equals(zoomState)){
			mZoomTv.setVisibility(View.GONE);
			mZoomTv.setText("");
		}else if(ZoomState.ZOOM.equals(zoomState)){
			mZoomTv.setVisibility(View.VISIBLE);
			// The clamp assigns maxZoom exactly, so this equality holds at the limit.
			if(scale == maxZoom){
				mZoomTv.setText("MAX");
			}else{
				DecimalFormat fnum  = new DecimalFormat("##0.0");
		    	String scaleText  =  fnum.format(scale);  
				mZoomTv.setText(scaleText + mZoomTv.getContext().getResources().getString(R.string.velravik_video_play_bei));
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mZoomTv.getLayoutParams();
			params.topMargin = marginTop;
		}
	}
	
	/**
	 * Hides the label without changing zoomState or scale.
	 */
	public void showVideo_Zoom_View_Gone(){
		mZoomTv.setVisibility(View.GONE);
		mZoomTv.setText("");
	}
}
