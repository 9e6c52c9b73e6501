/*
 * Crops a bitmap to a circle. It first draws a filled circle, then draws the source scaled into
 * the circle's square with SRC_IN, which keeps source pixels only where the circle was drawn.
 */
package com.sybenix.video.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CircleBitmapUtil {
	 /**
	  * 创建圆形图片
	  */
	public static Bitmap createCircleBitmap(Bitmap source) {
        return createCircleBitmap(source, 100);
    }
	  /**
	  * 创建圆形图片
	  * @param radiu  半径，source会被缩放填充到2radiu大小的图片
	  */
	public static Bitmap createCircleBitmap(Bitmap source, int radiu) {  //radiu 圆形半径

	    Paint paint = new Paint();
	    paint.setAntiAlias(true); //设置抗锯齿

	    // The output is 2*radiu square, so radius 100 gives 200x200; ARGB_8888 keeps the corners
	    // outside the circle transparent.
	    Bitmap tarmap = Bitmap.createBitmap(radiu * 2, radiu * 2, Bitmap.Config.ARGB_8888); //生成的目标图片 
	    Canvas canvas = new Canvas(tarmap); 
	    canvas.drawCircle(radiu, radiu, radiu, paint); //画圆 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    Rect rectTar = new Rect(0, 0, radiu * 2, radiu * 2);
	    // A null source rect scales the whole source into the square, so a non-square source is
	    // stretched.
	    canvas.drawBitmap(source, null, rectTar, paint);
	    return tarmap;
	}
}
