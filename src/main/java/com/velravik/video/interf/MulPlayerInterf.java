package com.velravik.video.interf;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A player of several channels of a DVR or NVR, which the device puts into one picture.
 */
public abstract class MulPlayerInterf extends PlayerInterf {

    public MulPlayerInterf(Context context) {
        super(context);
    }

    public MulPlayerInterf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
