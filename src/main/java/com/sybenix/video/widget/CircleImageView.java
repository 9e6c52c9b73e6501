/*
 * Draws an image view's bitmap cut to a circle, scaling the bitmap's shorter side to the view's
 * shorter side. Drawables that are not bitmaps draw as usual.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws its bitmap in a circle.
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Only a bitmap can feed a shader, so anything else, or a drawable with no bitmap, falls
        // back to normal drawing.
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        BitmapShader shader = new BitmapShader(((BitmapDrawable) drawable).getBitmap(), Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        float size = Math.min(getWidth(), getHeight());
        // Example: a 100×80 view and a 200×400 image give size 80 and scale 0.4, so the image
        // becomes 80×160 and the circle shows its top part.
        float scale = size / Math.min(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        // The circle sits in the size-by-size square at the view's top-left corner, which the
        // scaled bitmap always covers.
        canvas.drawCircle(size / 2, size / 2, size / 2, mPaint);
    }
}
