/*
 * Shows a translucent dark dialog where the user picks a video quality on a seek bar and one of
 * four screen orientations, and reports both back through two handlers supplied by the caller. The
 * constructor only stores the starting values. create() inflates the layout once, makes this
 * object the seek bar and click listener, and on every call resets the bar to the stored quality
 * before showing. Seek bar moves update the labels live, but the stored quality changes only when
 * a drag ends, and it is posted as msg.what to the quality handler each time the dialog is
 * dismissed. Orientation taps highlight the chosen row, restore the previous one and post the new
 * Orientation as msg.obj to the orientation handler.
 */
package com.sybenix.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.video.sdk.device.constant.Orientation;
import com.sybenix.video.pad.R;

/**
 * 视频质量弹框
 **/
public class VideoQualityDialog implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {
    private Context mContext;
    private AlertDialog mDialog;
    private SeekBar mQualitySeekBar;
    private TextView mQualityTv;//清晰度:
    private TextView mQualityValueTv;//流畅,标清,高清,超清
    private TextView mQualityCurrentValueTv;
    private TextView mOrientationUprightTv;
    private TextView mOrientationHorizontalTv;
    private TextView mOrientationVerticalTv;
    private TextView mOrientation180Tv;
    private ImageView mOrientationUprightImg;
    private ImageView mOrientationHorizontalImg;
    private ImageView mOrientationVerticalImg;
    private ImageView mOrientation180Img;
    private TextView mVideoQuality0;

    private RelativeLayout mOrientationUprightRl;
    private RelativeLayout mOrientationHorizontalRl;  //屏幕朝向
    private RelativeLayout mOrientationVerticalRl;
    private RelativeLayout mOrientation180Rl;

    /**
     * Committed quality level, set by the constructor and by onStopTrackingTouch, shown again on
     * each create() and sent to the quality handler on dismissal.
     */
    private int mVideoQuality;

    /**
     * The quality handler receives the committed quality as msg.what when the dialog closes; the
     * orientation handler receives each newly chosen Orientation as msg.obj.
     */
    private Handler mVideoQualityHandler;
    private Handler mVideoOrientationHandler;

    // 屏幕方向
    private Orientation mScreenOrientation = Orientation.UPRIGHT;

    /**
     * Only stores the arguments; no views exist until create() runs, so setQualityVisibility and
     * isShowing must not be called before it.
     */
    public VideoQualityDialog(Context context, int videoQuality,Handler videoQualityHandler,Handler videoOritentationHandler,Orientation screenOrientation) {
        this.mContext  = context;
        this.mVideoQuality = videoQuality;
        this.mScreenOrientation = screenOrientation;
        this.mVideoQualityHandler = videoQualityHandler;
        this.mVideoOrientationHandler = videoOritentationHandler;
    }

    /**
     * Shows or hides the whole quality group (bar, caption, level name, number and the extra
     * label) together, e.g. View.GONE leaves only the orientation rows; the views must already
     * have been built by create().
     */
    public void setQualityVisibility(int visibility){
        mQualitySeekBar.setVisibility(visibility);
        mQualityTv.setVisibility(visibility);
        mQualityValueTv.setVisibility(visibility);
        mQualityCurrentValueTv.setVisibility(visibility);
        mVideoQuality0.setVisibility(visibility);
    }

    public void create(){
        // The dialog and its views are built only on the first call; later calls reuse them and
        // only refresh the quality display below.
        if (mDialog == null) {
            AlertDialog.Builder bulider = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View  view = inflater.inflate(R.layout.dialog_video_quality, null);
            mQualitySeekBar = (SeekBar)view.findViewById(R.id.video_quality_seekbar);
            mQualityTv = (TextView)view.findViewById(R.id.video_quality_text);
            mVideoQuality0 = (TextView) view.findViewById(R.id.video_quality_0);
            mQualityValueTv = (TextView)view.findViewById(R.id.video_quality_value_tv);
            mQualityCurrentValueTv = (TextView)view.findViewById(R.id.video_quality_current);
            mOrientationUprightTv = (TextView) view.findViewById(R.id.video_screen_upright_tv);
            mOrientationHorizontalTv = (TextView) view.findViewById(R.id.video_screen_horizontal_tv);
            mOrientationVerticalTv = (TextView) view.findViewById(R.id.video_screen_vertical_tv);
            mOrientation180Tv = (TextView) view.findViewById(R.id.video_screen_180_tv);
            mOrientationUprightImg = (ImageView) view.findViewById(R.id.video_screen_upright_img);
            mOrientationHorizontalImg = (ImageView) view.findViewById(R.id.video_screen_horizontal_img);
            mOrientationVerticalImg = (ImageView) view.findViewById(R.id.video_screen_vertical_img);
            mOrientation180Img = (ImageView) view.findViewById(R.id.video_screen_180_img);

            mOrientationUprightRl = (RelativeLayout) view.findViewById(R.id.video_screen_upright_rl);
            mOrientationHorizontalRl = (RelativeLayout) view.findViewById(R.id.video_screen_horizontal_rl);
            mOrientationVerticalRl = (RelativeLayout) view.findViewById(R.id.video_screen_vertical_rl);
            mOrientation180Rl = (RelativeLayout) view.findViewById(R.id.video_screen_180_rl);

            mOrientationUprightRl.setOnClickListener(this);
            mOrientationHorizontalRl.setOnClickListener(this);
            mOrientationVerticalRl.setOnClickListener(this);
            mOrientation180Rl.setOnClickListener(this);
            // Highlights the starting orientation; with isFirstIn set no row is restored and no
            // message is posted, since nothing was highlighted before.
            changeUiByScreenOrientation(mScreenOrientation, true);

            mQualitySeekBar.setOnSeekBarChangeListener(this);
            bulider.setView(view);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.light_black_overlay));
            mDialog = bulider.create();
            mDialog.setCanceledOnTouchOutside(true);
            // Fires on every dismissal, whether from dismiss(), the back key or a touch outside,
            // so the receiver gets the committed quality even when it did not change.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Message msg = mVideoQualityHandler.obtainMessage();
                    msg.what = mVideoQuality;
                    msg.sendToTarget();
                }
            });
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Makes the whole dialog window 85% opaque, on top of the overlay background color set
            // on the inflated view.
            lp.alpha = 0.85f;
            window.setAttributes(lp);
        }
        // Runs on every call, so a reopened dialog drops any bar position that was never committed
        // and shows mVideoQuality; setProgress here also triggers onProgressChanged, which
        // refreshes the same labels.
        mQualitySeekBar.setProgress(mVideoQuality);
        setQualityValueText(mVideoQuality);
        mQualityCurrentValueTv.setText(mVideoQuality + "");
        mDialog.show();
    }

    public void dismiss(){
        // Does nothing if create() never ran or the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    public boolean isShowing(){
        // Requires create() to have run, since mDialog is only assigned there.
        return mDialog.isShowing();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the lowest level at 1 so the value always falls in a named band; e.g. dragging to
        // 0 sets the bar to 1, which calls this method again with 1 and shows the first band's
        // name and "1".
        if (progress < 1){
            progress = 1;
        }
        mQualitySeekBar.setProgress(progress);
        mQualityCurrentValueTv.setText(progress + "");
        setQualityValueText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 每次停止的时候更新一下数值
        if (mQualitySeekBar.getProgress() != mVideoQuality) {
            mVideoQuality = mQualitySeekBar.getProgress();
            if (mVideoQuality < 1){
                mVideoQuality = 1;
            }
        }
    }

    /***********************屏幕方向点击*********************************/
    @Override
    public void onClick(View v) {
        // Each of the four rows maps to one Orientation; a tap on the row that is already selected
        // changes nothing and posts nothing.
        switch (v.getId()) {
            case R.id.video_screen_upright_rl:
                changeUiByScreenOrientation(Orientation.UPRIGHT, false);
                break;
            case R.id.video_screen_horizontal_rl:
                changeUiByScreenOrientation(Orientation.HORIZONTAL, false);
                break;
            case R.id.video_screen_vertical_rl:
                changeUiByScreenOrientation(Orientation.VERTICAL, false);
                break;
            case R.id.video_screen_180_rl:
                changeUiByScreenOrientation(Orientation.TURN180, false);
                break;
        }
    }

    /**
     * With isFirstIn true it only paints the given row as selected. Otherwise, when the
     * orientation differs from the current one, it restores the previous row, stores the new
     * value, highlights the new row and posts it. Example: current UPRIGHT, tap HORIZONTAL: the
     * upright row goes back to white text and its normal icon, mScreenOrientation becomes
     * HORIZONTAL, and a message with obj HORIZONTAL goes to the orientation handler.
     */
    private void changeUiByScreenOrientation(Orientation screenOrientation, boolean isFirstIn) {
        if (screenOrientation != null) {
            switch (screenOrientation) {
                case UPRIGHT:

                    if (isFirstIn) {
                        mOrientationUprightTv.setTextColor(Color.parseColor("#33A1C9"));
                        mOrientationUprightImg.setImageResource(R.drawable.video_screen_upright_selected);
                    } else {
                        // The previous row must be restored before mScreenOrientation is
                        // overwritten, because recoverUiByPrevScreenOrientation is passed the old
                        // value.
                        if (screenOrientation != mScreenOrientation ) {
                            recoverUiByPrevScreenOrientation(mScreenOrientation);
                            mScreenOrientation = screenOrientation;
                            mOrientationUprightTv.setTextColor(Color.parseColor("#33A1C9"));
                            mOrientationUprightImg.setImageResource(R.drawable.video_screen_upright_selected);
                            // Only obj is set and what stays 0, so the receiver has to tell
                            // orientations apart by obj.
                            Message msg = new Message();
                            msg.obj = Orientation.UPRIGHT;
                            mVideoOrientationHandler.sendMessage(msg);
                        }
                    }
                    break;
                case HORIZONTAL:
                     if(isFirstIn){
                        mOrientationHorizontalTv.setTextColor(Color.parseColor("#33A1C9"));
                        mOrientationHorizontalImg.setImageResource(R.drawable.video_screen_horizontal_pressed);
                    }else{
                        if (screenOrientation != mScreenOrientation ) {
                            recoverUiByPrevScreenOrientation(mScreenOrientation);
                            mScreenOrientation = screenOrientation;
                            mOrientationHorizontalTv.setTextColor(Color.parseColor("#33A1C9"));
                            mOrientationHorizontalImg.setImageResource(R.drawable.video_screen_horizontal_pressed);
                            Message msg = new Message();
                            msg.obj = Orientation.HORIZONTAL;
                            mVideoOrientationHandler.sendMessage(msg);
                        }
                    }
                    break;
                case VERTICAL:
                    if(isFirstIn){
                        mOrientationVerticalTv.setTextColor(Color.parseColor("#33A1C9"));
                        mOrientationVerticalImg.setImageResource(R.drawable.video_screen_vertical_pressed);
                    }else{
                        if (screenOrientation != mScreenOrientation ) {
                            recoverUiByPrevScreenOrientation(mScreenOrientation);
                            mScreenOrientation = screenOrientation;
                            mOrientationVerticalTv.setTextColor(Color.parseColor("#33A1C9"));
                            mOrientationVerticalImg.setImageResource(R.drawable.video_screen_vertical_pressed);
                            Message msg = new Message();
                            msg.obj = Orientation.VERTICAL;
                            mVideoOrientationHandler.sendMessage(msg);
                        }
                    }
                    break;
                case TURN180:
                    if(isFirstIn){
                        mOrientation180Tv.setTextColor(Color.parseColor("#33A1C9"));
                        mOrientation180Img.setImageResource(R.drawable.video_screen_180_pressed);
                    }
                    // In this case the change check runs even when isFirstIn is true; on the first
                    // call from create() the argument equals mScreenOrientation, so nothing is
                    // restored or sent.
                    if (screenOrientation != mScreenOrientation ) {
                        recoverUiByPrevScreenOrientation(mScreenOrientation);
                        mScreenOrientation = screenOrientation;
                        mOrientation180Tv.setTextColor(Color.parseColor("#33A1C9"));
                        mOrientation180Img.setImageResource(R.drawable.video_screen_180_pressed);
                        Message msg = new Message();
                        msg.obj = Orientation.TURN180;
                        // Logs the what field, which is still 0 here because only obj is set.
                        Log.d("msgcode", "set code = " + msg.what);
                        mVideoOrientationHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Returns one row to white text and its normal icon; a null orientation leaves every row as it
     * is.
     */
    private void recoverUiByPrevScreenOrientation(Orientation prevScreenOrientation) {
        if (prevScreenOrientation != null) {
            switch (prevScreenOrientation) {
                case UPRIGHT:
                    mOrientationUprightTv.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    mOrientationUprightImg.setImageResource(R.drawable.video_screen_upright_normal);
                    break;
                case HORIZONTAL:
                    mOrientationHorizontalTv.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    mOrientationHorizontalImg.setImageResource(R.drawable.video_screen_horizontal_normal);
                    break;
                case VERTICAL:
                    mOrientationVerticalTv.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    mOrientationVerticalImg.setImageResource(R.drawable.video_screen_vertical_normal);
                    break;
                case TURN180:
                    mOrientation180Tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    mOrientation180Img.setImageResource(R.drawable.video_screen_180_normal);
                    break;
            }
        }
    }

    private void setQualityValueText(int videoQuality){
        // Maps the level to one of four bands of 25: 1–25, 26–50, 51–75 and 76–100, e.g. 60 shows
        // the third band's name. Values outside 1–100 match no branch and leave the previous text
        // in place.
        if (videoQuality >= 1 && videoQuality <= 25)
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_smooth));
        else if (videoQuality >= 26 && videoQuality <= 50)
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_sd));
        else if (videoQuality >= 51 && videoQuality <= 75)
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_hd));
        else if (videoQuality >= 76 && videoQuality <= 100)
            mQualityValueTv.setText(mContext.getResources().getText(R.string.video_quality_ultra_clear));
    }


}
