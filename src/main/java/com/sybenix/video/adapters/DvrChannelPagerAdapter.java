/*
 * Draws one numbered tile per recorder channel and reports which channel the user picks for the
 * player's selected screen. A tile is highlighted when its channel is in use. In single-screen
 * mode that means the selected screen's channel. In multi-screen mode it means any value in the
 * shared channel map. All tiles share a one-second click lockout: an accepted click clears
 * canClick and starts a timer that sets it back, and clicks during the lockout only show a notice.
 * notifyChannelChanged rebuilds the map from the player's screens and redraws, so the multi-screen
 * highlights follow a switch only after it runs.
 */
package com.sybenix.video.adapters;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.VideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.sybenix.video.pad.R;
import com.sybenix.video.widget.ChannelTextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nvr通道适配器
 */
public class DvrChannelPagerAdapter extends BaseAdapter {
    private final VideoPlayerDvrNvrControlView mPlayView;
    private final Activity mContext;
    private final int mChannelNum; // 总的通道数
    /**
     * Channel values indexed by tile position. The click listener receives the value at position,
     * not the tile number position + 1.
     */
    private List<Integer> mChannels;

    // 四画面模式下选择过的通道集合
    private SparseIntArray mSelectedChannels;

    private OnChannelClickListener mOnChannelClickListener;
    /**
     * The lockout flag. A click clears it, and the timer sets it again one second later on the
     * timer's own thread.
     */
    boolean canClick = true;
    /**
     * The timer and task are replaced on every accepted click, since java.util.Timer cannot
     * schedule a cancelled Timer or TimerTask again.
     */
    Timer timer;
    TimerTask timerTask;

    public DvrChannelPagerAdapter(Activity context, final VideoPlayerDvrNvrControlView playView, int channelNum,
                                  List<Integer> channels, SparseIntArray selectedChannels) {
        mContext = context;
        mChannelNum = channelNum;
        mPlayView = playView;
        mChannels = channels;
        mSelectedChannels = selectedChannels;
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        mOnChannelClickListener = listener;
    }

    @Override
    public int getCount() {
        return mChannelNum;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Tile text is the one-based channel number, so position 0 shows "1".
        View containner = View.inflate(mContext, R.layout.channel_item, null);
        ChannelTextView ctv = (ChannelTextView) containner.findViewById(R.id.channel_view);
        ctv.setText(position + 1 + "");
        // 单画面状态下
        if (mPlayView.getScreenType() == ScreenType.ONE) {

            // 在此位置
            if (isSelectedScreensChannel(position)) {
                ctv.setBackgroundResource(R.drawable.channel_selected);
            } else {
                ctv.setBackgroundResource(R.drawable.channel_normal);
            }

            // Returning true always consumes the long click. It only warns when the tile is the
            // selected screen's channel.
            ctv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isSelectedScreensChannel(position)) {
                        ToastUtil.showToast(R.string.channel_in_used);
                    }
                    return true;
                }
            });

            ctv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An accepted click starts the lockout even when the tile is in use and
                    // nothing is switched. During the lockout, only tiles not in use show the
                    // switch notice.
                    if (canClick) {
                        canClick = false;
                        startTimerCount();
                        if (isSelectedScreensChannel(position)) {
                            ToastUtil.showToast(R.string.channel_in_used);
                        } else if (mOnChannelClickListener != null) {
                            mOnChannelClickListener.onChannelClick(mPlayView.getSelectedScreenBit(), mChannels.get
                                    (position));
                        }
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isSelectedScreensChannel(position)) {
                                    ToastUtil.showToast(R.string.nvr_channel_switch_notice);
                                }
                            }
                        });
                    }

                }
            });
        } else {
            // 四画面状态下

            if (-1 != mSelectedChannels.indexOfValue(position + 1)) {
                // The tile is highlighted because some entry in the channel map equals its
                // one-based number. Entries of -1 mark empty screens and can never match, since
                // tile numbers start at 1.
                ctv.setBackgroundResource(R.drawable.channel_selected);
            } else {
                ctv.setBackgroundResource(R.drawable.channel_normal);
            }

            ctv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (-1 != mSelectedChannels.indexOfValue(position + 1)) {
                        ToastUtil.showToast(R.string.channel_in_used);
                    }
                    return true;
                }
            });

            ctv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same lockout as in single-screen mode. Here the in-use test
                    // reads the channel map, which only changes when notifyChannelChanged rebuilds
                    // it.
                    if (canClick) {
                        canClick = false;
                        startTimerCount();
                        if (-1 != mSelectedChannels.indexOfValue(position + 1)) {
                            ToastUtil.showToast(R.string.channel_in_used);
                        } else if (mOnChannelClickListener != null) {
                            mOnChannelClickListener.onChannelClick(mPlayView.getSelectedScreenBit(), mChannels.get
                                    (position));
                        }
                    } else {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (-1 == mSelectedChannels.indexOfValue(position + 1)) {
                                    ToastUtil.showToast(R.string.nvr_channel_switch_notice);
                                }
                            }
                        });
                    }
                }
            });
        }
        return containner;
    }

    /**
     * Whether the tile at this position (labelled position + 1) is the channel of the selected
     * screen. A screen without a channel matches no tile.
     */
    private boolean isSelectedScreensChannel(int position) {
        // Boxing position + 1 and comparing with equals means a null channel gives false instead
        // of failing on unboxing. For example, position 2 matches a screen on channel 3.
        return Integer.valueOf(position + 1).equals(
                mPlayView.getScreenInfo(mPlayView.getSelectedScreenBit()).getChannel());
    }

    private void startTimerCount() {
        // Any earlier task and timer are cancelled and dropped before fresh ones are created
        // below.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    canClick = true;
                }
            };
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer == null) {
            timer = new Timer();
        }
        // Runs once, 1000 ms after the click, and sets canClick again.
        timer.schedule(timerTask, 1000);
    }

    /**
     * 通道变化的时候会通知
     */
    public void notifyChannelChanged(int newChannel) {
        // Rebuilds the channel map from the player's current screens before redrawing, so
        // highlights and in-use checks reflect the new channel.
        updateSelectedChanlels();
        notifyDataSetChanged();
    }

    private void updateSelectedChanlels() {
        /*
         * 更新 mSelectedChannels
         */
        if (mPlayView.isSupportSwitchScreen()) {

            Integer channel;

            // With screen switching, keys 0 to 3 take the channels of the four screens. For
            // example, channels 3, none, 5, none give {0:3, 1:-1, 2:5, 3:-1}, which highlights
            // tiles 3 and 5. Without switching, only key 0 is written and the other keys keep
            // their old values. The map is the caller's object, updated in place.
            for (int i = 0; i < 4; i++) {
                channel = mPlayView.getScreenInfo(ScreenBit.getType(i)).getChannel();
                mSelectedChannels.put(i, channel == null ? -1 : channel);
            }
        } else {
            Integer channel = mPlayView.getScreenInfo(ScreenBit.getType(0)).getChannel();
            mSelectedChannels.put(0, channel == null ? -1 : channel);
        }
    }

    /**
     * Receives the selected screen and the channel value stored in the channels list for the
     * clicked tile.
     */
    public interface OnChannelClickListener {
        public void onChannelClick(ScreenBit screenBit, int exaxChannel);
    }
}
