/*
 * Turns text into a QR code bitmap by encoding it with ZXing and painting each cell of the matrix
 * as a black or white pixel.
 */
package com.sybenix.video.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCreateUtil {

    /** A black-on-white QR code of the text, or null if it can't be encoded. */
    public static Bitmap CreateQRImage(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            // Pixels are stored row by row: pixel (x, y) sits at y * width + x, so with width 200
            // the point (3, 2) is index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // Text the encoder rejects yields null, which callers must check for.
            return null;
        }
    }
}
