/*
 * Drives the status overlay of one playback screen. The constructor finds the overlay's views
 * under the given parent once and wires its error and start/stop buttons to the caller's listener.
 * Each show method then sets one fixed visibility mix of container, ring, error button, status
 * text, icon and empty/offline text, sometimes also setting text or ring progress. Apart from
 * showDevice_empty_stateView and showChannel_View_Selected, every show method and
 * goneVedioStateView does nothing while channel is null. Ring progress is copied into the status
 * text as a percentage, and the container is hidden only when a ring animation started by
 * goneVedioStateView ends.
 */
package com.velravik.ipc.player.util;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.ipc.player.view.LoadingView;
import com.velravik.ipc.player.view.LoadingView.LoadingViewListener;
import com.velravik.video.player.R;

public class DvrNvrStateViewHelper {

    /**
     * Shows the bound channel number as plain digits.
     */
    private TextView videoStateChannelTv;

    private LoadingView vedioStateLoadingView;
    private ImageView vedioStateOnOffIv;
    private TextView vedioStateTv;
    private TextView vedioOnOffLineEmpttTv;
    /**
     * Row holding the channel number, visible only while a channel is bound.
     */
    private View vedioStateChannelNum;
    /**
     * Only its selected state is used, through showChannel_View_Selected.
     */
    private View vedioScreenSelectedView;
    /**
     * Retry button shown by the fail, error and timeout states; its clicks go to the constructor's
     * listener.
     */
    private View vedioStateErrorBtn;
    /**
     * Outer overlay view. Every show method makes it visible, and only the animation-end listener
     * hides it.
     */
    private View vedioStateView;

    /**
     * Once true, the next end of the loading animation hides the whole overlay. This class sets it
     * only in goneVedioStateView, and clears it when that animation ends or another replaces it.
     */
    protected boolean listenerAnimatorEnd = false;

    /**
     * Null means no channel, and checkChannelEmpty reads it to gate the show methods.
     */
    private Integer channel;


    /**
     * findViewById returns null for an id missing from parentRl, so a layout without the error or
     * start/stop button throws when its listener is set below. Both buttons share one listener,
     * which must tell them apart by view id.
     */
    public DvrNvrStateViewHelper(View parentRl, OnClickListener listener) {
        vedioStateChannelNum = parentRl.findViewById(R.id.velravik_video_play_video_nvr_dvr_channel_num_rl);
        videoStateChannelTv = (TextView) parentRl
                .findViewById(R.id.velravik_video_play_video_nvr_dvr_channel_num_tv);

        vedioStateView = parentRl.findViewById(R.id.velravik_video_play_vedio_state_ll);
        vedioStateTv = (TextView) parentRl.findViewById(R.id.velravik_video_play_vedio_state_tv);
        vedioStateErrorBtn = parentRl.findViewById(R.id.velravik_video_play_vedio_state_iv);
        vedioStateLoadingView = (LoadingView) parentRl
                .findViewById(R.id.velravik_video_play_vedio_state_loading);
        vedioStateOnOffIv = (ImageView) parentRl
                .findViewById(R.id.velravik_video_play_vedio_start_stop_iv);
        vedioOnOffLineEmpttTv = (TextView) parentRl
                .findViewById(R.id.velravik_video_play_vedio_on_off_other_tv);

        vedioScreenSelectedView = parentRl.findViewById(R.id.velravik_ipc_player_frame_view);

        vedioStateErrorBtn.setOnClickListener(listener);
        vedioStateOnOffIv.setOnClickListener(listener);

        vedioStateLoadingView.setAnimatorListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared before hiding, so a later ring animation started by any
                // other show method does not hide the overlay again.
                if (listenerAnimatorEnd) {
                    listenerAnimatorEnd = false;
                    vedioStateView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled run leaves the overlay visible, and only a new goneVedioStateView
                // call arms hiding again.
                listenerAnimatorEnd = false;
            }
        });

        vedioStateLoadingView.setLoadingViewListener(new LoadingViewListener() {
            @Override
            public void onVolumeChange(int volume) {
                // A reset to 0, as the fail, empty and stopping states do, keeps the text already
                // set instead of showing "0%", and so does a ring that a fail state has hidden.
                // Any other value replaces the status text; for example, 50 shows "50%".
                if (volume != 0 && vedioStateLoadingView.getVisibility() == View.VISIBLE) {
                    vedioStateTv.setText(volume + "%");
                }
            }
        });

    }

    /***
     * 选择通道
     */
    public void setChannel(Integer channel) {
        // The field is set first so that the empty-state call and later show calls see the new
        // value. For example, 3 shows the row with text "3", while null hides the row, clears the
        // text and shows the empty state.
        LogUtil.d("ChannelRegionView", "setChannel_channel = " + channel);
        this.channel = channel;
        if (channel != null) {
            this.vedioStateChannelNum.setVisibility(View.VISIBLE);
            videoStateChannelTv.setText(channel + "");
        } else {
            this.vedioStateChannelNum.setVisibility(View.GONE);
            videoStateChannelTv.setText("");
            showDevice_empty_stateView();
        }
    }

    private boolean checkChannelEmpty() {
        LogUtil.d("ChannelRegionView", "checkChannelEmpty_channel = " + channel);
        return channel == null;
    }

    /**
     * Not gated on channel, because this is the view for the null-channel case. It shows the
     * container with only the empty message and hides the ring, text, icon and error button.
     */
    public void showDevice_empty_stateView() {
        vedioStateView.setVisibility(View.VISIBLE);
        vedioStateLoadingView.setVisibility(View.GONE);
        vedioStateErrorBtn.setVisibility(View.GONE);
        vedioStateTv.setVisibility(View.GONE);
        vedioStateOnOffIv.setVisibility(View.GONE);
        vedioOnOffLineEmpttTv.setVisibility(View.VISIBLE);
        vedioOnOffLineEmpttTv.setText(R.string.velravik_video_play_device_empty);
        vedioStateLoadingView.setCurrenVolume(0);
    }

    /**
     * Same layout as the empty state but with the offline message, and skipped while no channel is
     * bound so the empty message stays.
     */
    public void showDevice_offline_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.GONE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.VISIBLE);
            vedioOnOffLineEmpttTv.setText(R.string.velravik_video_play_device_offline);
            vedioStateLoadingView.setCurrenVolume(0);
        }
    }


    /**
     * Resets the ring to 0 and starts it toward 50. The connection phase fills 0 to 50,
     * showVedio_Ing_stateView continues from 50 to 95, and goneVedioStateView finishes at 100.
     */
    public void showConn_Pre_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateLoadingView.setCurrenVolume(0);
            vedioStateLoadingView.setTargetVolume(50, 5000);
        }
    }

    /**
     * Changes visibility only, so a ring animation already running continues from its current
     * value.
     */
    public void showConn_Ing_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
        }
    }

    /**
     * Heads for 50 again without a reset, so the ring goes on from wherever the connection phase
     * left it, with a second argument of 500 instead of the 5000 used by showConn_Pre_stateView.
     */
    public void showConn_Success_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateLoadingView.setTargetVolume(50, 500);
        }
    }

    /**
     * Hides the ring and shows the retry button with the connection failure text.
     * showConn_Error_stateView shows exactly the same views and text.
     */
    public void showConn_Fail_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.VISIBLE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_connect_device_fail);
            vedioStateLoadingView.setCurrenVolume(0);
        }
    }

    public void showConn_Error_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.VISIBLE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_connect_device_fail);
            vedioStateLoadingView.setCurrenVolume(0);
        }
    }

    /**
     * Keeps the ring's value. A later onVolumeChange with a nonzero value, while the ring is
     * visible, replaces this text with a percentage.
     */
    public void showChannel_Ing_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_set_channel_ing);
        }
    }

    public void showChannel_Success_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_set_channel_success);
        }
    }

    /**
     * Hides the ring without resetting its value, unlike the connection and video fail states.
     */
    public void showChannel_Fial_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.VISIBLE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_set_channel_fail);
        }
    }

    /**
     * Jumps the ring to 50, the end of the connection phase, and moves it toward 95.
     */
    public void showVedio_Ing_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateLoadingView.setCurrenVolume(50);
            vedioStateLoadingView.setTargetVolume(95, 5000);
        }
    }

    /**
     * Changes visibility only; the ring keeps its value and any running animation.
     */
    public void showVedio_Success_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the closing text and resets the ring to 0 while keeping it visible.
     */
    public void showVedio_Stopping_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.VISIBLE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_closing_device_video);
            vedioStateLoadingView.setCurrenVolume(0);
        }
    }

    public void showVedio_Fail_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.VISIBLE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_open_device_video_fail);
            vedioStateLoadingView.setCurrenVolume(0);
        }
    }

    /**
     * Hides everything except the start/stop icon and sets it to the play image.
     * showStop_Video_IconView does the same with the stop image.
     */
    public void showStart_Video_IconView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.GONE);
            vedioStateOnOffIv.setVisibility(View.VISIBLE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateOnOffIv.setImageResource(R.drawable.velravik_video_play_ic_play);
        }
    }

    public void showStop_Video_IconView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.GONE);
            vedioStateTv.setVisibility(View.GONE);
            vedioStateOnOffIv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setImageResource(R.drawable.velravik_video_play_ic_stop);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
        }
    }

    /**
     * For example, a ring at 50 after connecting is below 80 and gets the 200 argument, while one
     * at 95 after the video phase gets 50. With no channel bound nothing happens and the overlay
     * stays.
     */
    public void goneVedioStateView() {
        if(!checkChannelEmpty()){
            if (vedioStateLoadingView.getCurrentVolume() < 80) {
                vedioStateLoadingView.setTargetVolume(100, 200);
            } else {
                vedioStateLoadingView.setTargetVolume(100, 50);
            }
            // Set after starting the new animation, so a cancel or end callback raised
            // synchronously by that call sees false and cannot hide the overlay or clear the flag
            // early.
            listenerAnimatorEnd = true;
        }
    }

    /**
     * Shows the timeout text with the retry button, and unlike the fail states it does not reset
     * the ring.
     */
    public void showVideo_Timeout_stateView() {
        if(!checkChannelEmpty()){
            vedioStateView.setVisibility(View.VISIBLE);
            vedioStateLoadingView.setVisibility(View.GONE);
            vedioStateErrorBtn.setVisibility(View.VISIBLE);
            vedioStateTv.setVisibility(View.VISIBLE);
            vedioStateOnOffIv.setVisibility(View.GONE);
            vedioOnOffLineEmpttTv.setVisibility(View.GONE);
            vedioStateTv.setText(R.string.velravik_video_play_time_out);
        }
    }

    /**
     * Not gated on channel; it only toggles the selected state of the frame view.
     */
    public void showChannel_View_Selected(boolean isSelected){
        vedioScreenSelectedView.setSelected(isSelected);
    }

    public Integer getChannel() {
        return channel;
    }

}
