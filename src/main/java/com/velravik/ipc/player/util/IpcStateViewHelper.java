package com.velravik.ipc.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.ZoomState;
import com.velravik.ipc.player.view.LoadingView;
import com.velravik.video.player.R;

import java.text.DecimalFormat;

/**
 * Drives the state overlay of one camera's window: the device's last picture while no video
 * shows, the loading ring, status text, retry button, start/stop icon, the empty/offline message,
 * the device's name and the zoom label. Call it on the main thread.
 */
public class IpcStateViewHelper {

    private final ImageView mCoverIv;
    private final View mStateView;
    private final LoadingView mLoadingView;
    private final TextView mStateTv;
    private final View mRetryBtn;
    private final ImageView mStartStopIv;
    private final TextView mOtherTv;
    private final TextView mAliasTv;
    private final TextView mZoomTv;

    /** parentRl holds the overlay's views; the listener gets the retry and start/stop clicks. */
    public IpcStateViewHelper(View parentRl, OnClickListener listener) {
        mCoverIv = (ImageView) parentRl.findViewById(R.id.velravik_video_play_cover_iv);
        mStateView = parentRl.findViewById(R.id.velravik_video_play_vedio_state_ll);
        mLoadingView = (LoadingView) parentRl.findViewById(R.id.velravik_video_play_vedio_state_loading);
        mStateTv = (TextView) parentRl.findViewById(R.id.velravik_video_play_vedio_state_tv);
        mRetryBtn = parentRl.findViewById(R.id.velravik_video_play_vedio_state_iv);
        mStartStopIv = (ImageView) parentRl.findViewById(R.id.velravik_video_play_vedio_start_stop_iv);
        mOtherTv = (TextView) parentRl.findViewById(R.id.velravik_video_play_vedio_on_off_other_tv);
        mAliasTv = (TextView) parentRl.findViewById(R.id.velravik_video_play_device_alias_tv);
        mZoomTv = (TextView) parentRl.findViewById(R.id.velravik_video_play_video_zoom_scale_tv);
        mRetryBtn.setOnClickListener(listener);
        mStartStopIv.setOnClickListener(listener);
    }

    /** Shows the overlay with the views asked for; a text of 0 keeps the status text. */
    private void show(boolean loading, boolean retry, int text, boolean startStop, int other) {
        mStateView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mRetryBtn.setVisibility(retry ? View.VISIBLE : View.GONE);
        mStateTv.setVisibility(other == 0 && !startStop ? View.VISIBLE : View.GONE);
        if (text != 0) {
            mStateTv.setText(text);
        }
        mStartStopIv.setVisibility(startStop ? View.VISIBLE : View.GONE);
        mOtherTv.setVisibility(other != 0 ? View.VISIBLE : View.GONE);
        if (other != 0) {
            mOtherTv.setText(other);
        }
    }

    public void showDevice_empty_stateView() {
        show(false, false, 0, false, R.string.velravik_video_play_device_empty);
        mCoverIv.setVisibility(View.GONE);
    }

    public void showDevice_offline_stateView() {
        show(false, false, 0, false, R.string.velravik_video_play_device_offline);
    }

    /** The device's name; while it plays, marked as live. */
    public void showDevice_alias_textView(String alias, boolean playing) {
        mAliasTv.setText(alias);
        mAliasTv.setSelected(playing);
    }

    /** The name shows over each of four windows; one window has it in its screen's title. */
    public void showDevcie_alias_View(ScreenType screenType) {
        mAliasTv.setVisibility(ScreenType.FOUR.equals(screenType) ? View.VISIBLE : View.GONE);
    }

    /** The device's last picture, shown until its video plays; none when the file can't be read. */
    public void setCoverPhoto(String path) {
        Bitmap cover = path == null ? null : BitmapFactory.decodeFile(path);
        mCoverIv.setImageBitmap(cover);
        mCoverIv.setVisibility(cover == null ? View.GONE : View.VISIBLE);
    }

    public void showConn_Pre_stateView() {
        show(true, false, R.string.velravik_video_play_connecting, false, 0);
        mLoadingView.setCurrenVolume(0);
        mLoadingView.setTargetVolume(50, 5000);
    }

    public void showConn_Ing_stateView() {
        show(true, false, 0, false, 0);
    }

    public void showConn_Success_stateView() {
        show(true, false, 0, false, 0);
        mLoadingView.setTargetVolume(50, 500);
    }

    public void showConn_Fail_stateView() {
        show(false, true, R.string.velravik_video_play_connect_device_fail, false, 0);
        mLoadingView.setCurrenVolume(0);
    }

    public void showConn_Error_stateView() {
        showConn_Fail_stateView();
    }

    public void showVedio_Ing_stateView() {
        show(true, false, 0, false, 0);
        mLoadingView.setCurrenVolume(50);
        mLoadingView.setTargetVolume(95, 5000);
    }

    public void showVedio_Success_stateView() {
        show(true, false, 0, false, 0);
    }

    public void showVedio_Stopping_stateView() {
        show(true, false, R.string.velravik_video_play_closing_device_video, false, 0);
        mLoadingView.setCurrenVolume(0);
    }

    public void showVedio_Fail_stateView() {
        show(false, true, R.string.velravik_video_play_open_device_video_fail, false, 0);
        mLoadingView.setCurrenVolume(0);
    }

    public void showVideo_Timeout_stateView() {
        show(false, true, R.string.velravik_video_play_time_out, false, 0);
    }

    public void showStart_Video_IconView() {
        show(false, false, 0, true, 0);
        mStartStopIv.setImageResource(R.drawable.velravik_video_play_ic_play);
    }

    public void showStop_Video_IconView() {
        show(false, false, 0, true, 0);
        mStartStopIv.setImageResource(R.drawable.velravik_video_play_ic_stop);
    }

    /** The video shows: the overlay and the picture over it go. */
    public void goneVedioStateView() {
        mStateView.setVisibility(View.GONE);
        mCoverIv.setVisibility(View.GONE);
    }

    /** Zoomed, the label shows the scale ("MAX" at the limit) below the top margin. */
    public void showVideo_Zoom_View(ZoomState zoomState, float scale, int margin, float maxZoom) {
        if (ZoomState.NONE.equals(zoomState)) {
            showVideo_Zoom_View_Gone();
            return;
        }
        mZoomTv.setVisibility(View.VISIBLE);
        mZoomTv.setText(scale == maxZoom ? "MAX" : new DecimalFormat("##0.0").format(scale)
                + mZoomTv.getContext().getString(R.string.velravik_video_play_bei));
        ((RelativeLayout.LayoutParams) mZoomTv.getLayoutParams()).topMargin = margin;
    }

    public void showVideo_Zoom_View_Gone() {
        mZoomTv.setVisibility(View.GONE);
        mZoomTv.setText("");
    }
}
