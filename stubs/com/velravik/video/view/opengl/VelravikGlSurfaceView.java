/*
 * Stand-in for the maker's SDK video view (com.velravik.video.view.opengl.VelravikGlSurfaceView):
 * a GL view whose renderer fills it with the frame the player shows, one solid colour, or black.
 */
package com.velravik.video.view.opengl;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VelravikGlSurfaceView extends GLSurfaceView {

    private volatile int frame = Color.BLACK;
    private boolean ready;

    public VelravikGlSurfaceView(Context context) {
        super(context);
    }

    public VelravikGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the renderer; the view draws when a frame comes. */
    public void init() {
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES10.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                GLES10.glClearColor(Color.red(frame) / 255f, Color.green(frame) / 255f, Color.blue(frame) / 255f, 1f);
                GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        ready = true;
    }

    /** The frame to show: a colour. */
    public void showFrame(int colour) {
        frame = colour;
        if (ready) {
            requestRender();
        }
    }
}
