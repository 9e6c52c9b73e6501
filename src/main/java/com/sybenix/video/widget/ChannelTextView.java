/*
 * Lets a channel label be dragged across the screen, moving a floating copy of it, and on release
 * asks the change source to play that channel in one player window. The change source, player
 * controller, selected view and drag flag must all be set before a touch is treated as a drag;
 * otherwise plain TextView touch handling runs. A drag starts on the first DOWN or MOVE, follows
 * the finger on MOVE, and ends on UP or CANCEL. Ending hides the floating view and clears the drag
 * flag, so setDrag(true) is needed again before the next drag.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.ipc.player.VideoPlayerDvrNvrControlView;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.sybenix.video.device.engine.IChangeSource;
import com.sybenix.video.pad.R;

import java.util.List;

/**
 * A channel label that can be dragged onto a player window to switch its source.
 */
public class ChannelTextView extends TextView {

	private static final String TAG = ChannelTextView.class.getSimpleName();

	private boolean isDrag;

	/** The floating view shown while dragging. */
	private View mSelectedView;

	private IChangeSource mChangeSource;

	private List<Integer> mChannels;

	/** Screen size in pixels, width at index 0. */
	private int screenPixels[];

	private VideoPlayerDvrNvrControlView mPlayerController;

	/**
	 * Raw screen position of the last handled event; the four-screen drop test reads it.
	 */
	int lastX;

	int lastY;

	/**
	 * Raw position where the drag began; both values zero mean no drag is in progress.
	 */
	int startX;

	int startY;

	public void setDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	public void setPlayerController(VideoPlayerDvrNvrControlView playerController) {
		mPlayerController = playerController;
	}

	public void setChangeSource(IChangeSource changeSource) {
		mChangeSource = changeSource;
	}

	public void setScreenPixels(int[] screenPixels) {
		this.screenPixels = screenPixels;
	}

	public void setSelectedView(View selectedView) {
		mSelectedView = selectedView;
		LogUtil.e(TAG, "setSelectedView");
	}

	public void setChannels(List<Integer> channels) {
		mChannels = channels;
	}

	public ChannelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChannelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelTextView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mChangeSource == null || mPlayerController == null || !isDrag || mSelectedView == null)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			initSelectedViewPosition(event);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			move(event);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {

			int disX = (int) event.getRawX() - startX;
			int disY = (int) event.getRawY() - startY;

			ScreenBit selectScreenBit = null;
			int[] location = new int[2];
			mPlayerController.getLocationOnScreen(location);

			// In four-screen mode the drop position decides the target quadrant
			if (mPlayerController.getScreenType() == ScreenType.FOUR) {
				// Screen half picks the column and the controller's on-screen half picks the row;
				// e.g. width 1080, controller top 200 and height 600 split at x 540 and y 500, so
				// a drop at (300, 350) picks FIRST and (300, 650) picks THIRD.
				if (lastX < screenPixels[0] / 2) {
					// A drop exactly on the midline or outside the controller's vertical span
					// leaves selectScreenBit null, so no source change happens.
					if (lastY < location[1] + mPlayerController.getHeight() / 2 && lastY > location[1]) {
						selectScreenBit = ScreenBit.FIRST;
					} else if (lastY > location[1] + mPlayerController.getHeight() / 2
							&& lastY < location[1] + mPlayerController.getHeight()) {
						selectScreenBit = ScreenBit.THIRD;
					}
				} else {
					if (lastY < location[1] + mPlayerController.getHeight() / 2 && lastY > location[1]) {
						selectScreenBit = ScreenBit.SECOND;
					} else if (lastY > location[1] + mPlayerController.getHeight() / 2
							&& lastY < location[1] + mPlayerController.getHeight()) {
						selectScreenBit = ScreenBit.FOURTH;
					}
				}
			} else {
				// Outside four-screen mode the drop position is ignored, and the controller's
				// currently selected window is the target.
				selectScreenBit = mPlayerController.getSelectedScreenBit();
			}
			// Only a vertical travel over 50 px that ends in ACTION_UP counts as a drop; a cancel
			// only ends the drag. The tag under tag_second must hold an Integer channel.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(disY) > 50 && selectScreenBit != null) {
				mChangeSource.changeSource(selectScreenBit, (Integer) getTag(R.id.tag_second));
			}

			// Zeroing the coordinates lets the next DOWN or MOVE start a fresh drag.
			lastX = lastY = startX = startY = 0;
			mSelectedView.layout(0, 0, 0, 0);
			mSelectedView.setVisibility(View.GONE);
			setDrag(false);
			LogUtil.e(TAG, "ACTION_UP");
			break;
		}
		default:
			break;
		}
		return true;
	}

	private synchronized void move(MotionEvent event) {
		// A MOVE that arrives without a prior DOWN still starts the drag here; after that this
		// call does nothing.
		initSelectedViewPosition(event);
		// 获取手指移动的距离
		int dx = (int) event.getRawX() - lastX;
		int dy = (int) event.getRawY() - lastY;
		// 计算View移动后的各顶点坐标
		int left = mSelectedView.getLeft() + dx;
		int top = mSelectedView.getTop() + dy;
		int right = mSelectedView.getRight() + dx;
		int bottom = mSelectedView.getBottom() + dy;

		lastX = (int) event.getRawX();
		lastY = (int) event.getRawY();
		// The floating view shifts by the finger's travel since the last event, so it keeps its
		// offset from the finger.
		mSelectedView.layout(left, top, right, bottom);
		LogUtil.e(TAG, "mSelectedViewX: " + mSelectedView.getX() + "  Y: " + mSelectedView.getY());
	}

	/**
	 * Shows the floating view at the touch point when a drag starts.
	 *
	 * @param event
	 *            the event
	 */
	private void initSelectedViewPosition(MotionEvent event) {
		if (startX == 0 && startY == 0) {
			mSelectedView.setVisibility(View.VISIBLE);
			startX = lastX = (int) event.getRawX();
			startY = lastY = (int) event.getRawY();
			// The view is placed 60 px left of and 120 px above the touch point, and it is labeled
			// with the channel held in tag_second.
			mSelectedView.setX(event.getRawX() - 60);
			mSelectedView.setY(event.getRawY() - 120);
			((TextView) mSelectedView.findViewById(R.id.channel_view)).setText("" + getTag(R.id.tag_second));
		}
	}
}
