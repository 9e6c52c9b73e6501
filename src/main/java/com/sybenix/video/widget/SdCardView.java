/*
 * Draws a circular gauge: a gray full ring as the track, a green arc on top for the used share,
 * and bold green text in the middle. onMeasure derives the stroke width, text size and bounds from
 * the measured size, and onDraw reads those fields, so drawing relies on a prior measure pass.
 * setProgress starts a worker thread that first grows the gray ring from 0 to 360 degrees and then
 * the green arc from 0 up to the given value, one degree per step, calling postInvalidate after
 * each step.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 设置界面sd卡使用情况
 * 
 */
public class SdCardView extends View{
    private int mRingColor = Color.parseColor("#DCDCDC");
    private int mProgressColor = Color.parseColor("#5DCB40");
    /**
     * mPaintWidth is the ring's stroke width, a fifth of the width; for a 200 px wide view the
     * stroke is 40 px and the text size is 25 px.
     */
    private int mPaintWidth,width, heigh;
    /**
     * Both are angles in degrees; mTotalAngle is the drawn length of the gray track and
     * mSweepAngle that of the green arc.
     */
    private int mTotalAngle = 360, mSweepAngle = 0;
    private Paint mPaint;
    private Paint mTxtPaint;
    private String mCenterTxt = "--";

    public SdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(
                Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStyle(Paint.Style.STROKE);
        mTxtPaint = new Paint(
                Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mTxtPaint.setColor(mProgressColor);
        mTxtPaint.setTextAlign(Paint.Align.CENTER);
        mTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTxtPaint.setStrokeWidth(2.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        heigh = MeasureSpec.getSize(heightMeasureSpec);
        mPaintWidth = width/5;
        mPaint.setStrokeWidth(width/5);
        mTxtPaint.setTextSize(width/8);
        Log.i("SdCardView", "width = " + width);
        Log.i("SdCardView", "heigh = " + heigh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画表盘(灰色圆环)
        mPaint.setColor(mRingColor);
        // A stroke is centred on its path, so the oval is inset by half the stroke to keep the
        // ring inside the view; at 200 x 200 with a 40 px stroke the oval runs from 20 to 180.
        RectF oval = new RectF(mPaintWidth/2, mPaintWidth/2, width - mPaintWidth/2, heigh - mPaintWidth/2);
        canvas.drawArc(oval, 0, mTotalAngle, false, mPaint);

        // 画进度(绿色刻度圆环)
        mPaint.setColor(mProgressColor);
        canvas.drawArc(oval, 0, mSweepAngle, false, mPaint);

        // 画中间的字(文本baseline计算公式)
        float ascent = mTxtPaint.ascent();// ascent(): 返回从baseline到顶部的距离
        float descent = mTxtPaint.descent();// descent(): 返回从baseline到底部的距离
        // ascent is negative and descent positive, so subtracting their mean from the centre puts
        // the middle of the glyphs on the centre; with ascent -20 and descent 5, temp is -7.5 and
        // the baseline sits 7.5 px below the centre.
        float temp = (ascent + descent) / 2f;
        canvas.drawText(mCenterTxt, width / 2, heigh / 2 - temp, mTxtPaint);
    }

    /**
     * 设置进度
     */
    public void setProgress(final int progress100, String centerTxt) {
        mCenterTxt = centerTxt;
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                mTotalAngle = 0;
                // postInvalidate is used because this loop runs off the UI thread; 360 steps of 2
                // ms take at least 0.72 s.
                while (mTotalAngle < 360) {
                    mTotalAngle++;
                    SystemClock.sleep(2);
                    postInvalidate();
                }

                mSweepAngle = 0;
                // progress100 is counted directly in degrees of arc, so 90 ends with a quarter
                // ring and the arc starts at the three o'clock position.
                while (mSweepAngle < progress100) {
                    mSweepAngle++;
                    SystemClock.sleep(5);
                    postInvalidate();
                }
            }
        }.start();
    }
}
