/*
 * Supplies the channel grid for a DVR/NVR player. Each channel gets one numbered cell, highlighted
 * when that number is in use by the player, and a click on it reports the chosen channel to a
 * listener. In single-screen mode "in use" means equal to the player's selected screen number.
 * Otherwise it means present among the values of the shared selected-channels map, which
 * updateSelectedChanlels rewrites before notifyChannelChanged redraws the grid. All cells share
 * one canClick flag that startTimerCount sets again after one second, so a second click within
 * that second reports nothing and at most shows a notice.
 */
package com.sybenix.video.adapters;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velravik.common.utils.ToastUtil;
import com.velravik.ipc.player.MulVideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ScreenType;
import com.sybenix.video.pad.R;
import com.sybenix.video.widget.ChannelTextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IrrDvrChannelPagerAdapter extends BaseAdapter {

    private final Activity mContext;
    private OnChannelClickListener mOnChannelClickListener;
    private final MulVideoPlayerDvrNvrControlView mPlayView;
    /**
     * Number of cells in the grid; getView indexes mChannels by position, so mChannels must hold
     * at least this many entries.
     */
    private final int mChannelNum;

    private List<Integer> mChannels;
    /**
     * Maps a slot index to the channel number shown in that slot, -1 for none; cells test whether
     * their number is among the values, not the keys. The map is the caller's own object and is
     * rewritten by updateSelectedChanlels.
     */
    private SparseIntArray mSelectedChannels;

    public interface OnChannelClickListener {
        public void onChannelClick(int screenNo, int channel);
    }

    public IrrDvrChannelPagerAdapter(Activity context, MulVideoPlayerDvrNvrControlView playView,
                                 int channelNum, List<Integer> channels, SparseIntArray selectedChannels) {
        this.mContext = context;
        this.mChannelNum = channelNum;
        this.mPlayView = playView;
        this.mChannels = channels;
        this.mSelectedChannels = selectedChannels;
    }

    public void setOnChannelClickListener(OnChannelClickListener l) {
        mOnChannelClickListener = l;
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
        // A new cell is inflated on every call instead of reusing convertView, so each redraw
        // attaches fresh listeners bound to the current position.
        View containner = View.inflate(mContext, R.layout.channel_item, null);
        ChannelTextView view = (ChannelTextView)containner.findViewById(R.id.channel_view);
        // Labels are 1-based: position 0 shows "1", which is why every comparison below uses
        // position + 1.
        view.setText("" + (position + 1));
        // Single-screen mode compares against the selected screen number alone; the else branch
        // checks every value in the selected-channels map.
        if(mPlayView.getScreenType() == ScreenType.ONE) {
            if (mPlayView.getSelectedScreenNo() == position + 1)
                view.setBackgroundResource(R.drawable.channel_selected);
            else
                view.setBackgroundResource(R.drawable.channel_normal);
            // Returning true consumes the long press, so no click is delivered after it; the only
            // effect is a warning when the channel is already shown.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mPlayView.getSelectedScreenNo() == position + 1)
                        ToastUtil.showToast(R.string.channel_in_used);
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click takes the lock and starts the one-second timer; any click
                    // before the timer fires lands in the else branch.
                    if (canClick) {
                        canClick = false;
                        startTimerCount();
                        if (mPlayView.getSelectedScreenNo() == position + 1)
                            ToastUtil.showToast(R.string.channel_in_used);
                        else if (mOnChannelClickListener != null) {
                            // Reports the currently selected screen together with the channel
                            // value stored at this position, which need not equal the label
                            // position + 1.
                            mOnChannelClickListener.onChannelClick(mPlayView.getSelectedScreenNo(),
                                    mChannels.get(position));
                        }
                    }else {
                        // Click arrived while locked: a cell that is not the current one shows the
                        // switching notice, and a click on the current cell shows nothing.
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mPlayView.getSelectedScreenNo() != position + 1) {
                                    ToastUtil.showToast(R.string.nvr_channel_switch_notice);
                                    return;
                                }
                            }
                        });
                    }
                }

            });
        }
        else {
            // indexOfValue returns -1 when the number is absent; for example values {0:3, 1:-1}
            // highlight only the cell at position 2, labelled "3".
            if (-1 != mSelectedChannels.indexOfValue(position + 1))
                view.setBackgroundResource(R.drawable.channel_selected);
            else
                view.setBackgroundResource(R.drawable.channel_normal);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (-1 != mSelectedChannels.indexOfValue(position + 1))
                        ToastUtil.showToast(R.string.channel_in_used);
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canClick) {
                        canClick = false;
                        startTimerCount();
                        if (-1 != mSelectedChannels.indexOfValue(position + 1))
                            ToastUtil.showToast(R.string.channel_in_used);
                        else if (mOnChannelClickListener != null) {
                            mOnChannelClickListener.onChannelClick(mPlayView.getSelectedScreenNo(),
                                    mChannels.get(position));
                        }
                    }else {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                if (-1 == mSelectedChannels.indexOfValue(position + 1)) {
                                    ToastUtil.showToast(R.string.nvr_channel_switch_notice);
                                    return;
                                }
                            }
                        });
                    }
                }
            });
        }
        return containner;
    }

    boolean canClick = true;//Click event control switch
    Timer timer;
    TimerTask timerTask;//Re-enables clicking once the timer fires

    /**
     * Cancels any earlier task and timer before scheduling, so rapid clicks restart the one-second
     * window instead of stacking tasks; a new TimerTask is built each time because a cancelled one
     * cannot be scheduled again.
     */
    private void startTimerCount() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread.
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
        //Runs once, 1 second after the click
        timer.schedule(timerTask, 1000);
    }

    /**
     * Rebuilds the selected-channels map from the player before redrawing, so getView highlights
     * the player's current selection.
     */
    public void notifyChannelChanged(int newChannel) {
        updateSelectedChanlels();
        notifyDataSetChanged();
    }

    private void updateSelectedChanlels() {
        // With screen switching, slots 0 to 3 all receive the same selected screen number;
        // otherwise only slot 0 is written. A null selection is stored as -1, which matches no
        // cell because labels start at 1.
        if (mPlayView.isSupportSwitchScreen()) {
            for (int i = 0; i < 4; i++) {
                Integer channel = mPlayView.getSelectedScreenNo();
                mSelectedChannels.put(i, channel == null ? -1 : channel);
            }
        } else {
            Integer channel = mPlayView.getSelectedScreenNo();
            mSelectedChannels.put(0, channel == null ? -1 : channel);
        }
    }
}
