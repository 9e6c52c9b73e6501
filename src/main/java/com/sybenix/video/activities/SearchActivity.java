/*
 * Filters VelravikApplication.preLoadDevice by name on every edit of the search box. It fills a
 * list that CardAdapter shares, so the cards are ordinary home cards with their firmware marks and
 * taps. A "none" view shows only when words were typed and nothing matched.
 */
package com.sybenix.video.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sybenix.video.VelravikApplication;
import com.sybenix.video.adapters.CardAdapter;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.pad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the account's devices by name: as the words are typed, the cards of the devices whose
 * name holds them, in any case; cancel goes back to the home screen.
 */
public class SearchActivity extends BetterDefaultActivity {

    /**
     * The adapter holds this same list, so search changes it in place and then notifies the
     * adapter instead of building a new one.
     */
    private final List<Device> mResults = new ArrayList<Device>();
    private CardAdapter mAdapter;
    private View mNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        mNone = findViewById(R.id.home_search_none);
        mAdapter = new CardAdapter(this, mResults);
        ((ListView) findViewById(R.id.home_search_list)).setAdapter(mAdapter);
        ((EditText) findViewById(R.id.home_search_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including deletions, with the text trimmed, so typing only
                // spaces counts as empty.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.home_search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Fades out in place of the default closing animation.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    private void search(String words) {
        // Cleared first, so empty words give an empty list rather than every device.
        mResults.clear();
        if (words.length() > 0) {
            String wanted = words.toLowerCase(Locale.getDefault());
            // Loops over a copy, so the loop does not walk the shared device list itself.
            for (Device device : new ArrayList<Device>(VelravikApplication.preLoadDevice)) {
                // Matches on the same name the card shows, lower-cased on both sides. Example:
                // "door" matches a device aliased "Front Door Cam", and a device with no alias
                // matches on its id.
                if (CardAdapter.getName(device).toLowerCase(Locale.getDefault()).contains(wanted)) {
                    mResults.add(device);
                }
            }
        }
        // With empty words the list is empty but "none" stays hidden, so a blank box shows neither
        // results nor the empty notice.
        mNone.setVisibility(words.length() > 0 && mResults.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }
}
