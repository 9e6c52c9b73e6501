package com.sybenix.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.sybenix.video.device.engine.IChangeSource;
import com.sybenix.video.pad.R;
import com.velravik.ipc.player.VideoPlayerControlView;
import com.velravik.ipc.player.VideoPlayerDvrNvrControlView;

import java.util.List;

/**
 * A list to pick a channel or a device from, with a footer under it. Armed for dragging, its
 * channel labels can be dragged onto the player's windows.
 */
public class InterListView extends ListView {

    private final View mFooterView;
    private IChangeSource mChangeSource;
    private List<Integer> mChannels;
    private View mSelectedView;
    private VideoPlayerDvrNvrControlView mPlayerController;
    private int[] mScreenPixels;

    public InterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new View(context);
        addFooterView(mFooterView);
    }

    public View getFooterView() {
        return mFooterView;
    }

    /** What a dragged channel label needs: the screen it changes, the floating view, the player. */
    public void bindData(IChangeSource changeSource, List<Integer> channels, View selectedView,
                         VideoPlayerDvrNvrControlView playerController, int[] screenPixels) {
        mChangeSource = changeSource;
        mChannels = channels;
        mSelectedView = selectedView;
        mPlayerController = playerController;
        mScreenPixels = screenPixels;
    }

    /** The same for a list of devices, whose items are not dragged as channels. */
    public void bindData(IChangeSource changeSource, View selectedView, VideoPlayerControlView playerController,
                         int[] screenPixels) {
        bindData(changeSource, null, selectedView, null, screenPixels);
    }

    /** Arms the channel labels shown for one drag, or disarms them. */
    public void setDrag(boolean drag) {
        for (int i = 0; i < getChildCount(); i++) {
            View label = getChildAt(i).findViewById(R.id.channel_view);
            if (label instanceof ChannelTextView) {
                ChannelTextView channel = (ChannelTextView) label;
                channel.setChangeSource(mChangeSource);
                channel.setChannels(mChannels);
                channel.setSelectedView(mSelectedView);
                channel.setPlayerController(mPlayerController);
                channel.setScreenPixels(mScreenPixels);
                channel.setDrag(drag);
            }
        }
    }
}
