/*
 * Gives header activities a toolbar whose title is drawn in a separate TextView and whose
 * navigation icon finishes the activity, plus another setup for a TitleBar widget. Each setup
 * looks up its views in the activity's layout, so it must run after the content view holding them
 * is set.
 */
package com.sybenix.video.droidfu.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velravik.localfile.ui.TitleBar;
import com.sybenix.video.pad.R;

public abstract class BaseToolbarActivity extends BaseHeaderActivity {

    protected Toolbar tb;

    public Toolbar getToolbar() {
        return tb;
    }

    public void setupToolbar(String title) {
        tb = (Toolbar) findViewById(R.id.toolbar);
        // Clearing the built-in title leaves the layout's own title view as the only visible title
        // text.
        tb.setTitle("");
        ((TextView) findViewById(com.velravik.cloud.R.id.title)).setText(title);
        tb.setNavigationIcon(getResources().getDrawable(com.velravik.localfile.R.drawable.local_file_back_black));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setupToolbar(String title, int titleTextColor, int backgroundColor) {
        tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setBackgroundColor(backgroundColor);
        tb.setTitle("");
        TextView titleText = (TextView) findViewById(com.velravik.cloud.R.id.title);
        titleText.setText(title);
        titleText.setTextColor(titleTextColor);
        // The coloured variant switches to the white back icon.
        tb.setNavigationIcon(getResources().getDrawable(com.velravik.localfile.R.drawable.local_file_back_white));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitlebar() {
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {

            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                // Only the left image closes the screen; other title bar clicks are ignored.
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)) {
                    finish();
                }
            }
        });
    }

}
