/*
 * Turns a 2-D grid of channel numbers into a split-screen layout. Cells that share a number merge
 * into one rectangle, and each rectangle gets its own ChannelRegionView child, numbered from 1 in
 * the order its channel first appears when the grid is scanned row by row. setLayoutFrame must
 * come first: it builds the regions at zero size and creates the children. After that, each
 * onMeasure recomputes the pixel rectangles from the measured size and rebinds them to the
 * children. onLayout then places the children by mode: every region in MULTI, or only the selected
 * screen filling the whole layout in ONE. Children report taps, double taps, retry clicks and zoom
 * gestures back here, and this layout passes them on to its own listeners.
 */
package com.velravik.ipc.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.listener.OnDNScreenSelectedListener;
import com.velravik.video.sdk.platform.constant.OnlineType;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据arr 二维数组 算出 览图布局;以 数字标识;
 */
public class AnomalyScreenLayout extends ViewGroup implements View.OnClickListener, OnDNScreenSelectedListener {

	private final String TAG = "AnomalyScreenLayout";
	
	protected ScreenType mScreenType = ScreenType.MULTI;

	/**
	 * Grid of channel numbers indexed [row][column], held by reference, so
	 * updateSelectedScreenChannelNo writes into the caller's array and getDisplayChannels returns
	 * that same array.
	 */
	protected int[][] mChannelArr;

	private OnDNScreenSelectedListener mScreenSelectedListener;
	/** 所有子区域 */
	protected List<ChannelRect> mChannelRectList;
	protected List<ChannelRegionView> mChannelRegionViews = new ArrayList<ChannelRegionView>();
	
	/** 当前选中屏幕号 */
	protected int mSelectedScreenNo = 1;

	/**
	 * Pixel size of one grid cell, set in onMeasure by integer division, so leftover pixels at the
	 * right and bottom stay empty; e.g. 1000 px over 3 columns gives 333 with 1 px unused.
	 */
	protected int mBlockWidth;

	protected int mBlockHeigh;

	private int layoutWidth;

	private int layoutheigh;

	private View.OnClickListener mOnRetryClickListener;

	/**
	 * When false, double taps from children leave the mode unchanged.
	 */
	protected boolean isSupportSwitchScreen;

	private int[] color = { Color.BLUE, Color.CYAN, Color.DKGRAY, Color.GRAY,
			Color.GREEN, Color.LTGRAY, Color.MAGENTA, Color.RED, Color.WHITE,
			Color.YELLOW };

	protected Context ct;
	
	public AnomalyScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ct = context;
		mChannelRectList = new ArrayList<ChannelRect>();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		layoutheigh = MeasureSpec.getSize(heightMeasureSpec);
		Log.i(TAG, "onMeasure width = " + layoutWidth + "; heigh = " + layoutheigh);
		Log.i(TAG, "onMeasure arr:" + mChannelArr);
		
		// The column count is read from row 0 only, so every row is expected to have that many
		// cells; with no grid, the children keep their earlier rectangles.
		if (mChannelArr == null || mChannelArr.length == 0 || mChannelArr[0] == null || mChannelArr[0].length == 0){
			return;
		}
		Log.i(TAG, "onMeasure arr1:" + mChannelArr.length);
		// 重新计算每个子区域的位置与边界
		mBlockWidth = layoutWidth / mChannelArr[0].length;
		mBlockHeigh = layoutheigh / mChannelArr.length;
		// Rectangles are rebuilt on every measure pass, so a size change or an edited grid is
		// picked up here.
		calChannelRegion(mChannelArr, mBlockWidth, mBlockHeigh);
		// 绑定浏览区域与显示View
		bindRegion2View();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i(TAG, "onLayout , mChannelRegionViews.size :" + mChannelRegionViews.size());
		for (int i = 0; i < mChannelRegionViews.size(); i++) {
			ChannelRegionView view = mChannelRegionViews.get(i);
			// MULTI relies on each child's tag, which addChannelView sets as the child is created.
			if (mScreenType == ScreenType.MULTI) {
				ChannelRect channelRect = (ChannelRect) view.getTag();
				view.layout(channelRect.left, channelRect.top,
						channelRect.right, channelRect.bottom);
			} else if (mScreenType == ScreenType.ONE) {
				if (view.getScreenNo() == mSelectedScreenNo) {
					// Children are placed in this layout's own coordinates.
					view.layout(0, 0, r - l, b - t);
				} else {
					// Unselected screens get zero size in ONE mode, so they stay attached but show
					// nothing.
					view.layout(0, 0, 0, 0);
				}
			}
		}
	}

	public List<ChannelRegionView> getChannelRegionViewList() {
		return mChannelRegionViews;
	}
	
	public void setOnlineType(final OnlineType onlineType) {
		for (ChannelRegionView v : mChannelRegionViews) {
			v.setOnlineType(onlineType);
		}
	}
	
	/**
	 * Returns 0 and changes nothing for a null or empty grid; otherwise returns the number of
	 * children created, which equals the number of distinct channel numbers. Rectangles are built
	 * with zero block size here, and real pixel bounds arrive at the next onMeasure.
	 */
	public int setLayoutFrame(int[][] channelArr, boolean isSupportSwitchScreen) {
		int ret = 0;
		if (channelArr == null || channelArr.length == 0) {
			return ret;
		}
		this.isSupportSwitchScreen = isSupportSwitchScreen;
		this.mChannelArr = channelArr;
		this.removeAllViews();
		calChannelRegion(channelArr, 0, 0);
		addChannelView();
		ret = mChannelRegionViews.size();

		return ret;
	}

	/**
	 * Writes the new channel into every grid cell of that screen's region and requests a layout,
	 * whose onMeasure rebuilds the regions from the edited grid; an unknown screen number is
	 * ignored. If the new number already appears elsewhere, those cells merge into one region, the
	 * region count drops below the child count, and bindRegion2View then binds nothing.
	 */
	public void updateSelectedScreenChannelNo(int screenNo, int channel) {
		ChannelRegionView v = getSelectedView(screenNo);
		if (v == null) {
			return;
		}
		ChannelRect rect = (ChannelRect) v.getTag();
		for (Point p : rect.points) {
			mChannelArr[p.x][p.y] = channel;
		}
		requestLayout();
	}

	/**
	 * Linear search by screen number; returns null when none matches.
	 */
	private ChannelRegionView getSelectedView(int selectedNo) {
		ChannelRegionView v = null;
		for (ChannelRegionView cv : mChannelRegionViews) {
			if (cv.getScreenNo() == selectedNo) {
				v = cv;
				break;
			}
		}
		return v;
	}

	public int[][] getDisplayChannels() {
		return mChannelArr;
	}

	public ScreenType getScreenType() {
		return mScreenType;
	}
	
	/**
	 * Zoom factor reported to every child through getScale; a child switches screen type on double
	 * tap only while this is exactly 1.
	 */
	float scale = 1;
	
	public void setScale(float scale){	
		this.scale = scale;
	}
	
	/**
	 * One child per region, with screen number i+1 for the region at index i; the current
	 * mSelectedScreenNo decides which child starts highlighted.
	 */
	protected void addChannelView() {
		removeAllViews();
		mChannelRegionViews.clear();
		for (int i=0; i<mChannelRectList.size(); i++) {
			// mListener and scale are read at call time, so setOnTouchZoomListener and setScale
			// also reach children that already exist.
			ChannelRegionView channelRegionView = new ChannelRegionView(ct, i+1) {

				@Override
				public boolean onTouchZoom(MotionEvent event) {
					return mListener != null ? mListener.onTouchZoom(event): false;
				}

				@Override
				public boolean resetVideoZoom() {
					return mListener != null ? mListener.resetVideoZoom():false;
				}

				@Override
				public float getScale() {
					return scale;
				}
			};
			channelRegionView.setOnDNScreenSelectedListener(this);

			channelRegionView.setOnRetryClickListenr(this);

			channelRegionView.setChannelViewSelected(mSelectedScreenNo == channelRegionView.getScreenNo());
			// Bound to its region at once, so its channel is known before the first measure.
			channelRegionView.setTag(mChannelRectList.get(i));
			mChannelRegionViews.add(channelRegionView);
		}
		for (View view : mChannelRegionViews) {
			addView(view);
		}
	}

	/**
	 * Pairs regions and children by index and measures each child to its region size, or to the
	 * full layout size for the selected screen in ONE mode; nothing is bound when the two counts
	 * differ. The raw pixel sizes go in as measure specs, and because their mode bits are zero,
	 * MeasureSpec.getSize in the child returns the same number.
	 */
	private void bindRegion2View() {
		int width = 0;
		int heigh = 0;
		if (mChannelRectList.size() == mChannelRegionViews.size()) {
			for (int i = 0; i < mChannelRectList.size(); i++) {
				ChannelRegionView view = mChannelRegionViews.get(i);
				ChannelRect value = mChannelRectList.get(i);
				view.setTag(value);
				if (mScreenType == ScreenType.ONE && mSelectedScreenNo == view.getScreenNo()) {
					width = layoutWidth;
					heigh = layoutheigh;
				} else {
					width = value.right - value.left;
					heigh = value.bottom - value.top;
				}
				Log.d(TAG, "i" + i + " ; rect = " + value.toString());
				view.measure(width, heigh);
				view.requestLayout();
			}
		}
	}

	/**
	 * One merged region: its channel number, its pixel bounds, and the grid cells it covers as
	 * Points with x = row and y = column.
	 */
	public class ChannelRect {
		public int mChannel;
		public int left;
		public int top;
		public int right;
		public int bottom;
		public List<Point> points = new ArrayList<Point>();

		@Override
		public String toString() {
			return "ChannelRect [mChannel=" + mChannel + ", left=" + left
					+ ", top=" + top + ", right=" + right + ", bottom="
					+ bottom + "]";
		}
	}

	/**
	 * The first cell of a channel creates its region at that cell, and each later cell with the
	 * same number sets right and bottom to that cell's far edges, so the region ends at the
	 * channel's last cell in row-major order. Example: {{1,1,2},{1,1,3}} with 100×100 blocks gives
	 * channel 1 at 0,0–200,200 from four cells, channel 2 at 200,0–300,100 and channel 3 at
	 * 200,100–300,200.
	 */
	protected void calChannelRegion(int[][] arr, int bolckWidth, int bolckHeigh){
		mChannelRectList.clear();
		ChannelRect channelRect;
		for (int i = 0; i < arr.length; i++) {
			int[] rowArr = arr[i];
			for (int j = 0; j < rowArr.length; j++) {
				int channel = rowArr[j];
				ChannelRect tempRect = null;
				for (ChannelRect rect : mChannelRectList) {
					if (rect.mChannel == channel) {
						tempRect = rect;
					}
				}
				if (tempRect == null) {
					channelRect = new ChannelRect();
					channelRect.mChannel = channel;
					channelRect.left = j * bolckWidth;
					channelRect.top = i * bolckHeigh;
					channelRect.right = channelRect.left + bolckWidth;
					channelRect.bottom = channelRect.top + bolckHeigh;
					channelRect.points.add(new Point(i, j));
					mChannelRectList.add(channelRect);
				} else {
					tempRect.right = (j +1) * bolckWidth;
					tempRect.bottom = (i+1) * bolckHeigh;
					tempRect.points.add(new Point(i, j));
				}
			}
		}
	}

	public void setOnDNScreenSelectedListener(OnDNScreenSelectedListener listener) {
		this.mScreenSelectedListener = listener;
	}

	public void setOnRetryClickListenr(OnClickListener onRetryClickListener) {
		this.mOnRetryClickListener = onRetryClickListener;
	}

	/**
	 * Highlights only the tapped child and passes its number on with this layout's current mode;
	 * the screenType argument is not used, and mSelectedScreenNo stays unchanged.
	 */
	@Override
	public void onScreenSelected(ScreenType screenType, int selectedScreenNo) {
		for (ChannelRegionView cv : mChannelRegionViews) {
			cv.setChannelViewSelected(cv.getScreenNo() == selectedScreenNo);
		}
		if (this.mScreenSelectedListener != null) {
			mScreenSelectedListener.onScreenSelected(mScreenType, selectedScreenNo);
		}
	}

	@Override
	public void onScreenTypeChanged(ScreenType screenType, int selectedScreenNo) {
		// Toggles the mode whatever screenType says, makes the double-tapped screen the selected
		// one, and lays out again so that screen fills the layout in ONE or goes back to its
		// region in MULTI.
		if (isSupportSwitchScreen) {
			mScreenType = mScreenType == ScreenType.ONE ? ScreenType.MULTI : ScreenType.ONE;
			mSelectedScreenNo= selectedScreenNo;
			for (ChannelRegionView cv : mChannelRegionViews) {
				cv.setChannelViewSelected(cv.getScreenNo() == selectedScreenNo) ;
			}
			requestLayout();
			if (this.mScreenSelectedListener != null) {
				mScreenSelectedListener.onScreenTypeChanged(mScreenType, selectedScreenNo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Retry clicks from children reach the listener set through setOnRetryClickListenr.
		if (this.mOnRetryClickListener != null) {
			mOnRetryClickListener.onClick(v);
		}
	}

	/**
	 * 切换屏幕显示模式与选中屏幕号
	 */
	public void changeScreenType(ScreenType screenType, int screenNo) {
		// Skips the relayout when neither the mode nor the screen changes; child highlights are
		// not touched here.
		if (mScreenType == screenType && mSelectedScreenNo == screenNo) {
			return;
		}
		mScreenType = screenType;
		mSelectedScreenNo = screenNo;
		requestLayout();
	}

	/**
	 * Requires a view with this screen number.
	 */
	public Integer getChannelByScreenNo(int selectedNo) {
		// The channel comes from the region bound to that screen at the last addChannelView or
		// bindRegion2View.
		ChannelRegionView channelRegionView = getSelectedView(selectedNo);
		return channelRegionView.getTag().mChannel;
	}

	public void setSupportSwitchScreen(boolean isSupportSwitchScreen) {
		this.isSupportSwitchScreen = isSupportSwitchScreen;
	}
	
	private OnTouchZoomListener mListener;
	
	public void setOnTouchZoomListener(OnTouchZoomListener listener){
		mListener = listener;
	}
	
	/**
	 * Receives the touch events the child's gesture detector leaves unhandled, and a reset request
	 * when a zoomed view is double-tapped.
	 */
	public interface OnTouchZoomListener{
		boolean onTouchZoom(final MotionEvent event);
		boolean resetVideoZoom();
	}
}
