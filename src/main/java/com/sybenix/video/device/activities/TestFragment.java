package com.sybenix.video.device.activities;

import android.app.Fragment;

/**
 * Base of the history screen's fragment.
 */
public class TestFragment extends Fragment {
}
