package com.sybenix.video.widget.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenix.video.device.callback.OnControllListener;
import com.sybenix.video.entities.CloudRecordInfo;
import com.velravik.video.sdk.device.constant.RecordType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The time line of one day: its recordings as bars (plan recordings blue, alarm ones red) and a
 * cursor at the time shown, written above it. A tap or a drag, while allowed, stops the video and
 * plays from the time let go, or from the next recording when none runs then. While the video
 * plays the cursor runs with it, and at the end of a recording it goes on into the next one.
 * Times given to and by the listener are milliseconds from the start of the day.
 */
public class TimeLineView extends LinearLayout {

    private static final long DAY = 86400000L;

    private final TextView mTimeTv;
    private final TimeScrollView mScrollView;
    private OnControllListener mListener;
    private List<CloudRecordInfo> mRecords = new ArrayList<>();
    private long mDayStart;
    private long mTime;
    private boolean mCanScroll = true;
    private boolean mRunning;

    private final Runnable mRun = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            CloudRecordInfo playing = recordFrom(mTime);
            long next = mTime + 1000;
            if (playing != null && next >= playing.getStartTime() + playing.getTimeLen() - mDayStart) {
                mRunning = false;
                CloudRecordInfo following = recordFrom(next);
                if (following != null && mListener != null) {
                    mListener.onStopVideo();
                    play(Math.max(next, following.getStartTime() - mDayStart));
                }
                return;
            }
            moveTo(next);
            postDelayed(this, 1000);
        }
    };

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTimeTv = new TextView(context);
        mTimeTv.setGravity(Gravity.CENTER);
        addView(mTimeTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mScrollView = new TimeScrollView(context);
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnControllListener(OnControllListener listener) {
        mListener = listener;
    }

    public void setRecordInfoList(ArrayList<CloudRecordInfo> records) {
        mRecords = new ArrayList<>(records);
        Collections.sort(mRecords, new Comparator<CloudRecordInfo>() {
            @Override
            public int compare(CloudRecordInfo a, CloudRecordInfo b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
        mScrollView.invalidate();
    }

    /** Whether a tap or a drag may choose the time. */
    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    /** The day shown; the month counts from 1. */
    public void setDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        mDayStart = calendar.getTimeInMillis();
        moveTo(0);
    }

    /** Plays from the time, or from the next recording when none runs then. */
    public void scrollToTime(long time) {
        stopScroll(0);
        CloudRecordInfo record = recordFrom(time);
        if (record == null) {
            moveTo(time);
        } else {
            play(Math.max(time, record.getStartTime() - mDayStart));
        }
    }

    /** The cursor runs with the video. */
    public void startScroll() {
        if (!mRunning) {
            mRunning = true;
            postDelayed(mRun, 1000);
        }
    }

    /** The cursor stops where it is. */
    public void stopScroll(int reason) {
        mRunning = false;
        removeCallbacks(mRun);
    }

    public void videoPlayOk() {
        mCanScroll = true;
    }

    public void videoStopOk() {
        stopScroll(0);
        mCanScroll = true;
    }

    public void showTimeTv() {
        mTimeTv.setVisibility(VISIBLE);
    }

    public void hideTimeTv() {
        mTimeTv.setVisibility(INVISIBLE);
    }

    /** The time of the cursor, as yyyy-MM-dd HH:mm:ss. */
    public Object getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(mDayStart + mTime);
    }

    public TimeScrollView getScrollView() {
        return mScrollView;
    }

    /** The first recording that has not ended at the time. */
    private CloudRecordInfo recordFrom(long time) {
        for (CloudRecordInfo record : mRecords) {
            if (record.getStartTime() + record.getTimeLen() > mDayStart + time) {
                return record;
            }
        }
        return null;
    }

    private void play(final long time) {
        moveTo(time);
        // After the stop that came before has been dealt with.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPlayVideo(time);
                }
            }
        });
    }

    private void moveTo(long time) {
        mTime = Math.max(0, Math.min(DAY - 1, time));
        mTimeTv.setText(getTime().toString());
        mScrollView.invalidate();
    }

    /** The day's bar, as wide as it is set. */
    public class TimeScrollView extends View {

        private final Paint mPaint = new Paint();

        TimeScrollView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        }

        public void setWidth(int width) {
            getLayoutParams().width = width;
            requestLayout();
        }

        /** Draws the day again at the width it has. */
        public void initTimeAreaView() {
            invalidate();
        }

        private float x(long time) {
            return getWidth() * (float) time / DAY;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (CloudRecordInfo record : mRecords) {
                mPaint.setColor(record.getRecordType() == RecordType.ALARM ? Color.rgb(0xE5, 0x39, 0x35)
                        : Color.rgb(0x1E, 0x88, 0xE5));
                long start = record.getStartTime() - mDayStart;
                canvas.drawRect(x(start), getHeight() / 3f, Math.max(x(start + record.getTimeLen()), x(start) + 1),
                        getHeight() * 2 / 3f, mPaint);
            }
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(x(mTime) - 1, 0, x(mTime) + 1, getHeight(), mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!mCanScroll || getWidth() == 0) {
                return false;
            }
            long time = (long) (event.getX() / getWidth() * DAY);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopScroll(0);
                    if (mListener != null) {
                        mListener.onStopVideo();
                    }
                    moveTo(time);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveTo(time);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollToTime(time);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
