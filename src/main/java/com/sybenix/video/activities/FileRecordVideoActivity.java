/*
 * Plays the file named by the FILE_PATH extra in a VideoView, in the orientation from
 * SCREEN_ORIENTATION. A Handler runnable refreshes the time label every half second while the
 * screen is resumed. onResume starts the video and the refresh loop, and onPause pauses both.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.VideoView;

import com.sybenix.video.pad.R;

import java.util.Locale;

/**
 * Plays a local recording with the position and the length under it.
 */
public class FileRecordVideoActivity extends Activity {

    /**
     * The orientation should be an ActivityInfo.SCREEN_ORIENTATION_* value, because onCreate hands
     * it straight to setRequestedOrientation.
     */
    public static void startActivity(Activity activity, String filePath, int screenOrientation) {
        Intent intent = new Intent(activity, FileRecordVideoActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("SCREEN_ORIENTATION", screenOrientation);
        activity.startActivity(intent);
    }

    private VideoView mVideoView;
    private TextView mTimeTv;
    private final Handler mHandler = new Handler();
    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mTimeTv.setText(formatTime(mVideoView.getCurrentPosition()) + " / "
                    + formatTime(mVideoView.getDuration()));
            // The runnable posts itself again, so one post in onResume keeps the label ticking
            // until onPause removes it.
            mHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is used when the caller gives no orientation.
        setRequestedOrientation(getIntent().getIntExtra("SCREEN_ORIENTATION",
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        setContentView(R.layout.activity_file_record_video);
        mVideoView = (VideoView) findViewById(R.id.record_video_view);
        mTimeTv = (TextView) findViewById(R.id.record_video_time_tv);
        mVideoView.setVideoPath(getIntent().getStringExtra("FILE_PATH"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the file is prepared this only asks VideoView to play once it is.
        mVideoView.start();
        mHandler.post(mTimeRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
        // Stops the loop, so the label is not updated while the screen is paused.
        mHandler.removeCallbacks(mTimeRunnable);
    }

    private static String formatTime(int millis) {
        // Negative values, such as a duration read before the file is ready, show as 00:00.
        // Example: 125300 ms gives 125 s, shown as "02:05". Minutes go past 59, so 3700 s shows as
        // "61:40".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
