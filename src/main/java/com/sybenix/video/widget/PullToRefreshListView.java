package com.sybenix.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.video.pad.R;

/**
 * A list with a header row that says how to refresh: pulling the list down from its top by more
 * than the header's height asks the listener to refresh, until {@link #onRefreshComplete()}.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView mHeader;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.pull_header_padding);
        mHeader.setPadding(padding, padding, padding, padding);
        mHeader.setText(R.string.pull_to_refresh);
        addHeaderView(mHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && ev.getY() - mDownY > mHeader.getHeight() && !mRefreshing
                        && mOnRefreshListener != null) {
                    mRefreshing = true;
                    mHeader.setText(R.string.refreshing);
                    mOnRefreshListener.onRefresh();
                }
                mDownY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText(R.string.pull_to_refresh);
    }
}
