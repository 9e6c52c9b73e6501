/*
 * A dialog-styled screen for choosing a video quality from 1 to 100 and one of four picture
 * orientations for a stream. Its starting values come from intent extras, and the chosen values
 * leave only through EventBus as an OrientationControl that carries both the orientation and the
 * quality. An event is posted when a different orientation is picked and each time a seek bar drag
 * ends. mScreenOrientation records which orientation row is highlighted, so that changing the
 * choice can reset the old row before the new one is painted.
 */
package com.sybenix.video.device.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.video.sdk.device.constant.Orientation;
import com.sybenix.video.device.entities.OrientationControl;
import com.sybenix.video.pad.R;

import de.greenrobot.event.EventBus;

public class VideoQualityActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private SeekBar mQualitySeekBar;
	private TextView mQualityTv;
	private TextView mVideoQuality0;
	private TextView mQualityValueTv;
	private TextView mQualityCurrentValueTv;
	private int mVideoQuality;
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
	 * The selected orientation. It is replaced in resumeData and changed only when the user picks
	 * a different row.
	 */
	private Orientation mScreenOrientation = Orientation.UPRIGHT;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved before super.onCreate; the helpers below take resources through it.
		mContext=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_video_quality);
		resumeData();
		initViews();
	}

	/**
	 * Closes the screen without posting anything.
	 */
	public void dismiss(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void resumeData() {
		// Missing extras fall back to quality 60 (the "hd" band), a landscape screen lock and
		// UPRIGHT.
		mVideoQuality = getIntent().getIntExtra("videoQuality", 60);
		int screenOrientation = getIntent().getIntExtra("SCREEN_ORIENTATION",
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mScreenOrientation = (Orientation) getIntent().getSerializableExtra(
				"currentScreenOrientation");
		if (mScreenOrientation == null) {
			mScreenOrientation = Orientation.UPRIGHT;
		}
		// Locks this activity's own screen to the orientation passed by the caller. This is
		// separate from the stream orientation stored above.
		setRequestedOrientation(screenOrientation);
	}

	public void setQualityVisibility(int visibility) {
		mQualitySeekBar.setVisibility(visibility);
		mQualityTv.setVisibility(visibility);
		mQualityValueTv.setVisibility(visibility);
		mQualityCurrentValueTv.setVisibility(visibility);
		mVideoQuality0.setVisibility(visibility);
	}

	/**
	 * Depends on resumeData having filled mVideoQuality and mScreenOrientation first.
	 */
	public void initViews() {
		mQualitySeekBar = (SeekBar) findViewById(R.id.video_quality_seekbar);
		mQualityTv = (TextView) this.findViewById(R.id.video_quality_text);
		mVideoQuality0 = (TextView) this.findViewById(R.id.video_quality_0);
		mQualityValueTv = (TextView) this
				.findViewById(R.id.video_quality_value_tv);
		mQualityCurrentValueTv = (TextView) this
				.findViewById(R.id.video_quality_current);
		mOrientationUprightTv = (TextView) this
				.findViewById(R.id.video_screen_upright_tv);
		mOrientationHorizontalTv = (TextView) this
				.findViewById(R.id.video_screen_horizontal_tv);
		mOrientationVerticalTv = (TextView) this
				.findViewById(R.id.video_screen_vertical_tv);
		mOrientation180Tv = (TextView) this
				.findViewById(R.id.video_screen_180_tv);
		mOrientationUprightImg = (ImageView) this
				.findViewById(R.id.video_screen_upright_img);
		mOrientationHorizontalImg = (ImageView) this
				.findViewById(R.id.video_screen_horizontal_img);
		mOrientationVerticalImg = (ImageView) this
				.findViewById(R.id.video_screen_vertical_img);
		mOrientation180Img = (ImageView) this
				.findViewById(R.id.video_screen_180_img);
		mOrientationUprightRl = (RelativeLayout) this
				.findViewById(R.id.video_screen_upright_rl);
		mOrientationHorizontalRl = (RelativeLayout) this
				.findViewById(R.id.video_screen_horizontal_rl);
		mOrientationVerticalRl = (RelativeLayout) this
				.findViewById(R.id.video_screen_vertical_rl);
		mOrientation180Rl = (RelativeLayout) this
				.findViewById(R.id.video_screen_180_rl);
		mOrientationUprightRl.setOnClickListener(this);
		mOrientationHorizontalRl.setOnClickListener(this);
		mOrientationVerticalRl.setOnClickListener(this);
		mOrientation180Rl.setOnClickListener(this);
		// With isFirstIn true, the starting row is only painted and no event is posted.
		changeUiByScreenOrientation(mScreenOrientation, true);

		mQualitySeekBar.setOnSeekBarChangeListener(this);
		mQualitySeekBar.setProgress(mVideoQuality);
		// Both labels are set directly from the starting quality, without waiting for a progress
		// callback.
		setQualityValueText(mVideoQuality);
		mQualityCurrentValueTv.setText(mVideoQuality + "");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A bar position of 0 is moved to 1, so quality never reads below 1: dragging to 0 shows
		// "1" and the smooth label.
		if (progress < 1)
			progress = 1;
		mQualitySeekBar.setProgress(progress);
		mQualityCurrentValueTv.setText(progress + "");
		setQualityValueText(progress);
	}

	private void setQualityValueText(int videoQuality) {
		// 1-25流畅、26-50标清、51-75高清、76-100超高清
		if (videoQuality >= 1 && videoQuality <= 25) {
			mQualityValueTv
					.setText(mContext.getResources().getText(R.string.video_quality_smooth));
		} else if (videoQuality >= 26 && videoQuality <= 50) {
			mQualityValueTv
					.setText(mContext.getResources().getText(R.string.video_quality_sd));
		} else if (videoQuality >= 51 && videoQuality <= 75) {
			mQualityValueTv
					.setText(mContext.getResources().getText(R.string.video_quality_hd));
		} else if (videoQuality >= 76 && videoQuality <= 100) {
			mQualityValueTv
					.setText(mContext.getResources().getText(R.string.video_quality_ultra_clear));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * 停止拖动seekbar事件
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// mVideoQuality changes only if the bar moved, and it is clamped to at least 1.
		if (mQualitySeekBar.getProgress() != mVideoQuality) {
			mVideoQuality = mQualitySeekBar.getProgress();
			if (mVideoQuality < 1)
				mVideoQuality = 1;
		}
		// Posted at the end of every drag, even if the value did not change.
		EventBus.getDefault().post(
				new OrientationControl(mScreenOrientation, mVideoQuality));
	}

	@Override
	public void onClick(View v) {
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
	 * 根据orientation改变 UI 界面
	 * 
	 * @param screenOrientation
	 * @param isFirstIn
	 */
	private void changeUiByScreenOrientation(Orientation screenOrientation,
			boolean isFirstIn) {
		// With isFirstIn true, the given orientation's row is only highlighted. Otherwise a
		// different choice un-highlights the previous row, stores the new value, highlights the
		// new row and posts it together with the current quality, while a repeat of the current
		// choice does nothing.
		if (screenOrientation != null) {
			switch (screenOrientation) {
			case UPRIGHT:
				if (isFirstIn) {
					mOrientationUprightTv
							.setTextColor(Color.parseColor("#33A1C9"));
					mOrientationUprightImg
							.setImageResource(R.drawable.video_screen_upright_selected);
				} else {
					if (screenOrientation != mScreenOrientation) {
						recoverUiByPrevScreenOrientation(mScreenOrientation);
						mScreenOrientation=screenOrientation;
						mOrientationUprightTv
								.setTextColor(Color.parseColor("#33A1C9"));
						mOrientationUprightImg
								.setImageResource(R.drawable.video_screen_upright_selected);
						EventBus.getDefault().post(
								new OrientationControl(
										Orientation.UPRIGHT, mVideoQuality));
					}

				}
				break;
			case HORIZONTAL:
				if (isFirstIn) {
					mOrientationHorizontalTv
							.setTextColor(Color.parseColor("#33A1C9"));
					mOrientationHorizontalImg
							.setImageResource(R.drawable.video_screen_horizontal_pressed);
				} else {
					if (screenOrientation != mScreenOrientation) {
						recoverUiByPrevScreenOrientation(mScreenOrientation);
						mScreenOrientation=screenOrientation;
						mOrientationHorizontalTv
								.setTextColor(Color.parseColor("#33A1C9"));
						mOrientationHorizontalImg
								.setImageResource(R.drawable.video_screen_horizontal_pressed);
						EventBus.getDefault().post(
								new OrientationControl(Orientation.HORIZONTAL,
										mVideoQuality));
					}

				}
				break;
			case VERTICAL:
				if (isFirstIn) {
					mOrientationVerticalTv
							.setTextColor(Color.parseColor("#33A1C9"));
					mOrientationVerticalImg
							.setImageResource(R.drawable.video_screen_vertical_pressed);
				} else {
					if (screenOrientation != mScreenOrientation) {
						recoverUiByPrevScreenOrientation(mScreenOrientation);
						mScreenOrientation=screenOrientation;
						mOrientationVerticalTv
								.setTextColor(Color.parseColor("#33A1C9"));
						mOrientationVerticalImg
								.setImageResource(R.drawable.video_screen_vertical_pressed);
						EventBus.getDefault().post(
								new OrientationControl(Orientation.VERTICAL,
										mVideoQuality));
					}

				}
				break;
			case TURN180:
				if (isFirstIn) {
					mOrientation180Tv
							.setTextColor(Color.parseColor("#33A1C9"));
					mOrientation180Img
							.setImageResource(R.drawable.video_screen_180_pressed);
				}
				// Here the change check runs even on first entry. initViews passes
				// mScreenOrientation itself, so on that call the values match and nothing more
				// happens.
				if (screenOrientation != mScreenOrientation) {
					recoverUiByPrevScreenOrientation(mScreenOrientation);
					mScreenOrientation=screenOrientation;
					mOrientation180Tv.setTextColor(Color.parseColor("#33A1C9"));
					mOrientation180Img
							.setImageResource(R.drawable.video_screen_180_pressed);
					EventBus.getDefault().post(
							new OrientationControl(Orientation.TURN180,
									mVideoQuality));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 恢复orientation按键UI
	 * 
	 * @param prevScreenOrientation
	 */
	private void recoverUiByPrevScreenOrientation(
			Orientation prevScreenOrientation) {
		// Returns the previously chosen row to white text and its normal image. A null value
		// leaves every row as it is.
		if (prevScreenOrientation != null) {
			switch (prevScreenOrientation) {
			case UPRIGHT:
				mOrientationUprightTv.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				mOrientationUprightImg
						.setImageResource(R.drawable.video_screen_upright_normal);
				break;
			case HORIZONTAL:
				mOrientationHorizontalTv.setTextColor(mContext.getResources()
						.getColor(android.R.color.white));
				mOrientationHorizontalImg
						.setImageResource(R.drawable.video_screen_horizontal_normal);
				break;
			case VERTICAL:
				mOrientationVerticalTv.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				mOrientationVerticalImg
						.setImageResource(R.drawable.video_screen_vertical_normal);
				break;
			case TURN180:
				mOrientation180Tv.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				mOrientation180Img
						.setImageResource(R.drawable.video_screen_180_normal);
				break;
			default:
				break;
			}
		}
	}
}
