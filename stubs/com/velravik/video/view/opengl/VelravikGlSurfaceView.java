/*
 * Stand-in for the maker's SDK video view (com.velravik.video.view.opengl.VelravikGlSurfaceView):
 * a GL view whose renderer fills it with the frame the player shows, one solid colour, or black.
 * It zooms and moves its picture: a point of the picture shows at trans + scale * point, where
 * trans is the bound (an offset) less what zooming about the rate point (0 to 1 of the view)
 * moves it by.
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
    private float boundX, boundY, rateX, rateY;
    private float scaleX = 1, scaleY = 1;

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

    public float getBoundX() {
        return boundX;
    }

    public float getBoundY() {
        return boundY;
    }

    public float getTransX() {
        return boundX - (scaleX - 1) * getMeasuredWidth() * rateX;
    }

    public float getTransY() {
        return boundY - (scaleY - 1) * getMeasuredHeight() * rateY;
    }

    public void changeRenderBoundBy(float dx, float dy) {
        boundX += dx;
        boundY += dy;
        showFrame(frame);
    }

    public void changeRenderRoundTo(float x, float y) {
        boundX = x;
        boundY = y;
        showFrame(frame);
    }

    /** Zooms the picture by the scales about the point at the rates of the view's size. */
    public void changeRenderSize(float rateX, float rateY, float scaleX, float scaleY) {
        this.rateX = rateX;
        this.rateY = rateY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        showFrame(frame);
    }
}
