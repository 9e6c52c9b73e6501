/*
 * Shows a full-screen, transparent popup in which the user picks a video quality on a seek bar and
 * one of four picture orientations. The host pushes in the current values with setData, which
 * updates the views without calling either listener. User actions then update the same fields: a
 * finished drag is reported through OnVideoQualityChangeListener, and a tapped orientation row
 * through OnVideoOrientationChangeListener. mScreenOrientation and mPreviousScreenOrientation
 * together decide which row gets highlighted and which gets cleared. Any other click that reaches
 * the root layout dismisses the popup.
 */
package com.sybenix.video.pad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.video.sdk.device.constant.Orientation;
import com.orhanobut.logger.Logger;

public class VideoQualityPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;

    private SeekBar mQualitySeekBar;
    private TextView mQualityTv;
    private TextView mVideoQuality0;
    private TextView mQualityValueTv;
    private TextView mQualityCurrentValueTv;

    private TextView mOrientationUprightTv;
    private TextView mOrientationHorizontalTv;
    private TextView mOrientationVerticalTv;
    private TextView mOrientation180Tv;

    private ImageView mOrientationUprightImg;
    private ImageView mOrientationHorizontalImg;
    private ImageView mOrientationVerticalImg;
    private ImageView mOrientation180Img;

    private RelativeLayout mOrientationUprightRl;
    private RelativeLayout mOrientationHorizontalRl;
    private RelativeLayout mOrientationVerticalRl;
    private RelativeLayout mOrientation180Rl;

    /**
     * Holds the last quality value shown; setData and user drags write it, and it is the value
     * reported when a drag ends.
     */
    private int mVideoQuality;
    /**
     * Both start null. During a change, mPreviousScreenOrientation still names the row highlighted
     * so far, so that select can clear it.
     */
    private Orientation mScreenOrientation, mPreviousScreenOrientation;

    /**
     * Records whether the latest progress change came from the user, so that onStopTrackingTouch
     * does not report programmatic setProgress calls made by setData.
     */
    private boolean mSeekFromUser;

    /**
     * Text colours for the selected (BLUE) and unselected (WHITE) orientation rows.
     */
    private static final int BLUE = Color.parseColor("#33A1C9");
    private static final int WHITE = Color.parseColor("#ffffff");

    private OnVideoQualityChangeListener mOnVideoQualityChangeListener;
    private OnVideoOrientationChangeListener mOnVideoOrientationChangeListener;

    public VideoQualityPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public VideoQualityPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors inflate the views here, so setData can be called right after construction.
     */
    private void init(Context context) {
        mContext = context;

        initView(context);

        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //设置获取焦点
        setFocusable(true);

        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // An alpha of 0 makes the window background fully transparent while the popup still covers
        // the whole screen.
        setBackgroundDrawable(dw);

        //设置弹出窗体动画效果
        setAnimationStyle(R.style.anim_popup_dir);

        setOutsideTouchable(true);
    }

    /**
     * The current-value text and the label are set directly because onProgressChanged ignores
     * changes that do not come from the user. Passing false to updateOrientation highlights the
     * row without sending an orientation command back, and nothing is redrawn if the orientation
     * equals the one already held.
     */
    public void setData(int videoQuality, Orientation screenOrientation) {
        mVideoQuality = videoQuality;
        mQualityCurrentValueTv.setText(mVideoQuality + "");
        mQualitySeekBar.setProgress(videoQuality);
        setQualityValueText(mVideoQuality);

        updateOrientation(screenOrientation, false);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root's layout parameters are not applied; the
        // size comes from setWidth and setHeight in init.
        View v = inflater.inflate(R.layout.dialog_video_quality, null);
        setContentView(v);
        mQualitySeekBar = (SeekBar) v.findViewById(R.id.video_quality_seekbar);
        mQualityTv = (TextView) v.findViewById(R.id.video_quality_text);
        mVideoQuality0 = (TextView) v.findViewById(R.id.video_quality_0);
        mQualityValueTv = (TextView) v.findViewById(R.id.video_quality_value_tv);
        mQualityCurrentValueTv = (TextView) v.findViewById(R.id.video_quality_current);

        mOrientationUprightTv = (TextView) v.findViewById(R.id.video_screen_upright_tv);
        mOrientationHorizontalTv = (TextView) v.findViewById(R.id.video_screen_horizontal_tv);
        mOrientationVerticalTv = (TextView) v.findViewById(R.id.video_screen_vertical_tv);
        mOrientation180Tv = (TextView) v.findViewById(R.id.video_screen_180_tv);

        mOrientationUprightImg = (ImageView) v.findViewById(R.id.video_screen_upright_img);
        mOrientationHorizontalImg = (ImageView) v.findViewById(R.id.video_screen_horizontal_img);
        mOrientationVerticalImg = (ImageView) v.findViewById(R.id.video_screen_vertical_img);
        mOrientation180Img = (ImageView) v.findViewById(R.id.video_screen_180_img);

        mOrientationUprightRl = (RelativeLayout) v.findViewById(R.id.video_screen_upright_rl);
        mOrientationHorizontalRl = (RelativeLayout) v.findViewById(R.id.video_screen_horizontal_rl);
        mOrientationVerticalRl = (RelativeLayout) v.findViewById(R.id.video_screen_vertical_rl);
        mOrientation180Rl = (RelativeLayout) v.findViewById(R.id.video_screen_180_rl);

        // Clicks on the root layout reach onClick, match none of the four rows and dismiss the
        // popup.
        v.setOnClickListener(this);

        mOrientationUprightRl.setOnClickListener(this);
        mOrientationHorizontalRl.setOnClickListener(this);
        mOrientationVerticalRl.setOnClickListener(this);
        mOrientation180Rl.setOnClickListener(this);

        mQualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Recorded on every change, programmatic ones included, so the stop handler can
                // tell the two kinds apart.
                mSeekFromUser = fromUser;
                if (mSeekFromUser) {
                    mVideoQuality = progress;
                    mQualityCurrentValueTv.setText(mVideoQuality + "");
                    setQualityValueText(mVideoQuality);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports only when the drag ends, so the listener gets one value per gesture
                // instead of one per step. Example: a drag from 40 to 80 calls
                // onVideoQualityChanged(80) once.
                if (mSeekFromUser) {
                    if (mOnVideoQualityChangeListener != null) {
                        mOnVideoQualityChangeListener.onVideoQualityChanged(mVideoQuality);
                    }

                    Logger.e("设置视频质量：" + mVideoQuality);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Rows are matched by view ID, and the final else branch handles the root layout.
        if (mOrientationUprightRl.getId() == view.getId()) {
            updateOrientation(Orientation.UPRIGHT, true);
        } else if (mOrientationHorizontalRl.getId() == view.getId()) {
            updateOrientation(Orientation.HORIZONTAL, true);
        } else if (mOrientationVerticalRl.getId() == view.getId()) {
            updateOrientation(Orientation.VERTICAL, true);
        } else if (mOrientation180Rl.getId() == view.getId()) {
            updateOrientation(Orientation.TURN180, true);
        } else {
            dismiss();
        }
    }

    /**
     * Does nothing when the orientation is unchanged, so repeated taps on the selected row send no
     * command; sendCmd is true only for user taps. mPreviousScreenOrientation is updated after
     * select so that select can still clear the old row.
     */
    private void updateOrientation(Orientation screenOrientation, boolean sendCmd) {
        if (mScreenOrientation != screenOrientation) {
            mScreenOrientation = screenOrientation;
            select(mScreenOrientation);

            if (sendCmd) {
                if (mOnVideoOrientationChangeListener != null) {
                    mOnVideoOrientationChangeListener.onVideoOrientationChanged(screenOrientation);
                }
            }

            mPreviousScreenOrientation = mScreenOrientation;
        }
    }

    /**
     * Highlights the new row, then resets the previous one; the guard in updateOrientation ensures
     * the two differ. On the first call the previous value is null, and setColor ignores it.
     */
    private void select(Orientation screenOrientation) {
        setColor(screenOrientation, true);
        setColor(mPreviousScreenOrientation, false);
    }

    /**
     * A null orientation, or any value other than the four handled here, changes nothing. A
     * selected row gets the selected or pressed icon and BLUE text; the others get the normal icon
     * and WHITE text.
     */
    private void setColor(Orientation screenOrientation, boolean isSelected) {
        if (Orientation.UPRIGHT == screenOrientation) {
            if (isSelected) {
                mOrientationUprightImg.setImageResource(R.drawable.video_screen_upright_selected);
                mOrientationUprightTv.setTextColor(BLUE);

                Logger.e("选择了正置");
            } else {
                mOrientationUprightImg.setImageResource(R.drawable.video_screen_upright_normal);
                mOrientationUprightTv.setTextColor(WHITE);

                Logger.e("取消了正置");
            }
        } else if (Orientation.HORIZONTAL == screenOrientation) {
            if (isSelected) {
                mOrientationHorizontalImg.setImageResource(R.drawable.video_screen_horizontal_pressed);
                mOrientationHorizontalTv.setTextColor(BLUE);

                Logger.e("选择了水平旋转");
            } else {
                mOrientationHorizontalImg.setImageResource(R.drawable.video_screen_horizontal_normal);
                mOrientationHorizontalTv.setTextColor(WHITE);

                Logger.e("取消了水平旋转");
            }
        } else if (Orientation.VERTICAL == screenOrientation) {
            if (isSelected) {
                mOrientationVerticalImg.setImageResource(R.drawable.video_screen_vertical_pressed);
                mOrientationVerticalTv.setTextColor(BLUE);

                Logger.e("选择了垂直旋转");
            } else {
                mOrientationVerticalImg.setImageResource(R.drawable.video_screen_vertical_normal);
                mOrientationVerticalTv.setTextColor(WHITE);

                Logger.e("取消了垂直旋转");
            }
        } else if (Orientation.TURN180 == screenOrientation) {
            if (isSelected) {
                mOrientation180Img.setImageResource(R.drawable.video_screen_180_pressed);
                mOrientation180Tv.setTextColor(BLUE);

                Logger.e("选择了180度翻转");
            } else {
                mOrientation180Img.setImageResource(R.drawable.video_screen_180_normal);
                mOrientation180Tv.setTextColor(WHITE);

                Logger.e("取消了180度翻转");
            }
        }
    }

    /**
     * Maps a quality of 1 to 100 onto four labels in bands of 25: 1–25 smooth, 26–50 SD, 51–75 HD
     * and 76–100 ultra clear. Example: 60 falls in 51–75 and shows the video_quality_hd string. A
     * value of 0, or one outside 1–100, leaves the previous label in place.
     */
    private void setQualityValueText(int videoQuality) {
        if (videoQuality >= 1 && videoQuality <= 25) {
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_smooth));
        } else if (videoQuality >= 26 && videoQuality <= 50) {
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_sd));
        } else if (videoQuality >= 51 && videoQuality <= 75) {
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_hd));
        } else if (videoQuality >= 76 && videoQuality <= 100) {
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_ultra_clear));
        }
    }

    /**
     * Setting a listener is optional; with a null listener the change is simply not reported.
     */
    public void setOnVideoQualityChangeListener(OnVideoQualityChangeListener listener) {
        mOnVideoQualityChangeListener = listener;
    }

    public void setOnVideoOrientationChangeListener(OnVideoOrientationChangeListener listener) {
        mOnVideoOrientationChangeListener = listener;
    }

    /**
     * Receives the seek bar progress at the end of a user drag.
     */
    public interface OnVideoQualityChangeListener {
        void onVideoQualityChanged(int videoQuality);
    }

    /**
     * Receives a newly tapped orientation; it is not called for setData or for a tap on the row
     * already selected.
     */
    public interface OnVideoOrientationChangeListener {
        void onVideoOrientationChanged(Orientation orientation);
    }
}
