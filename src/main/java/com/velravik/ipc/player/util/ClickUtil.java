package com.velravik.ipc.player.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velravik.ipc.player.listener.OnDoubleClickListener;

public class ClickUtil {

    /**
     * Tells the listener of the view's single taps, once a second tap no longer can follow, and of
     * its double taps. The view takes its touches for this.
     */
    public static void registerDoubleClickListener(final View view, final OnDoubleClickListener listener) {
        final GestureDetector detector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        listener.OnSingleClick(view);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        listener.OnDoubleClick(view);
                        return true;
                    }
                });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }
}
