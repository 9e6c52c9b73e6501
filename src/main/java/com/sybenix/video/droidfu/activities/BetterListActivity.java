package com.sybenix.video.droidfu.activities;

import android.app.ListActivity;

/** Base of the list screens: a screen whose content is a list ({@code getListView()}). */
public class BetterListActivity extends ListActivity {
}
