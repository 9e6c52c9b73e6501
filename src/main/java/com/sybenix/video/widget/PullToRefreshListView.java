package com.sybenix.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.video.pad.R;

/**
 * A list with a header row that says how to refresh: pulling the list down from its top by more
 * than the header's height asks the listener to refresh, until {@link #onRefreshComplete()}.
 * Pushing it up past its last row asks the load-more listener for more, until
 * {@link #onLoadMoreComplete()}; a finger moving up or down tells the scroll callback.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** Told once per move of the finger beyond the touch slop: up (towards later rows) or down. */
    public abstract static class AbsOnScrollCallbak {
        public abstract void onScrollUp();

        public abstract void onScrollDown();
    }

    private final TextView mHeader;
    private final int mTouchSlop;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private AbsOnScrollCallbak mScrollCallback;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY = -1;
    private float mStartY;
    private float mLastY;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.pull_header_padding);
        mHeader.setPadding(padding, padding, padding, padding);
        mHeader.setText(R.string.pull_to_refresh);
        addHeaderView(mHeader, null, false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setOnScrollCallback(AbsOnScrollCallbak callback) {
        mScrollCallback = callback;
    }

    /** Watches every touch of the list, those that its rows take too. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                mStartY = ev.getY();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    if (mScrollCallback != null) {
                        if (dy < 0) {
                            mScrollCallback.onScrollUp();
                        } else {
                            mScrollCallback.onScrollDown();
                        }
                    }
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && ev.getY() - mDownY > mHeader.getHeight() && !mRefreshing
                        && mOnRefreshListener != null) {
                    mRefreshing = true;
                    mHeader.setText(R.string.refreshing);
                    mOnRefreshListener.onRefresh();
                }
                if (mStartY - ev.getY() > mTouchSlop && getLastVisiblePosition() == getCount() - 1
                        && !mLoadingMore && mOnLoadMoreListener != null) {
                    mLoadingMore = true;
                    mOnLoadMoreListener.onLoadMore();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText(R.string.pull_to_refresh);
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
    }
}
