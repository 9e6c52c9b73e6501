package com.sybenix.video.entities;

/** Whether the AirLink the add-device screens started has been closed. */
public class AirLinkOperator {

    private static final AirLinkOperator INSTANCE = new AirLinkOperator();

    private boolean mClosed = true;

    public static AirLinkOperator getInstance() {
        return INSTANCE;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void setClosed(boolean closed) {
        mClosed = closed;
    }
}
