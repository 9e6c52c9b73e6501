/*
 * Fills the ring by animating an integer volume. setTargetVolume starts a ValueAnimator from the
 * current volume, and each animation frame goes through setCurrenVolume. That method stores the
 * value, tells the volume listener and redraws, so onDraw always shows the latest volume as a
 * clockwise arc. The animator listener is attached when a move starts, so it must be set before
 * calling setTargetVolume to hear that move.
 */
package com.velravik.ipc.player.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills as loading goes on: its volume, 0 to 100, moves to a target over a given time.
 */
public class LoadingView extends View {

    public interface LoadingViewListener {
        void onVolumeChange(int volume);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mVolume;
    private LoadingViewListener mListener;
    private Animator.AnimatorListener mAnimatorListener;
    private ValueAnimator mAnimator;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setLoadingViewListener(LoadingViewListener listener) {
        mListener = listener;
    }

    /** Told when a move to a target ends. */
    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    public int getCurrentVolume() {
        return mVolume;
    }

    public void setCurrenVolume(int volume) {
        mVolume = volume;
        if (mListener != null) {
            mListener.onVolumeChange(volume);
        }
        invalidate();
    }

    /** Moves the volume to the target over the time, in milliseconds. */
    public void setTargetVolume(int target, int duration) {
        // Stops any move still running so two animators don't write the volume in turn. An
        // attached animator listener hears that move's cancel and end.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starting from the current volume lets a new target continue from wherever the ring is
        // now. For example, 30 moving to 95 never jumps back to 0.
        mAnimator = ValueAnimator.ofInt(mVolume, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Going through setCurrenVolume means the volume listener hears every step of the
                // move, not only the end.
                setCurrenVolume((Integer) animation.getAnimatedValue());
            }
        });
        // The listener is taken as it is at this moment, so setting a new one later affects only
        // the next move.
        if (mAnimatorListener != null) {
            mAnimator.addListener(mAnimatorListener);
        }
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the stroke width keeps the stroke, which is drawn centred on the
        // oval's edge, inside the view.
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at the top (-90 degrees) and sweeps in proportion to the volume; for example,
        // volume 50 gives 180 degrees, and 100 gives a full ring.
        canvas.drawArc(mOval, -90, 360f * mVolume / 100, false, mPaint);
    }
}
