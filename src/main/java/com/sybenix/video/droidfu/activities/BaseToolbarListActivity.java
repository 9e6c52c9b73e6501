/*
 * Places a toolbar at the top of a list screen by inflating it as the list's header view, so it
 * scrolls with the rows and takes list position 0. Both setupToolbar variants search only that
 * inflated layout, so onCreate must have run first.
 */
package com.sybenix.video.droidfu.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenix.video.pad.R;

public class BaseToolbarListActivity extends BetterListActivity {

    protected Toolbar tb;
    
    private ViewGroup toolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarLayout = (ViewGroup) View.inflate(this, R.layout.toolbar, null);
        // Because the toolbar is a header, subclasses that handle item clicks see their rows
        // shifted down by one position.
        getListView().addHeaderView(toolbarLayout);
    }

    public Toolbar getToolbar() {
        return tb;
    }

    protected void setupToolbar(String title) {
        tb = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
        tb.setTitle("");
        ((TextView) toolbarLayout.findViewById(com.velravik.cloud.R.id.title)).setText(title);
        tb.setNavigationIcon(getResources().getDrawable(com.velravik.localfile.R.drawable.local_file_back_black));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setupToolbar(String title, int titleTextColor, int backgroundColor) {
        tb = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);
        tb.setBackgroundColor(backgroundColor);
        tb.setTitle("");
        TextView titleText = (TextView) toolbarLayout.findViewById(com.velravik.cloud.R.id.title);
        titleText.setText(title);
        titleText.setTextColor(titleTextColor);
        // Unlike the black-icon default, the coloured variant uses ic_back.
        tb.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
