/*
 * Turns text into a barcode bitmap. zxing's MultiFormatWriter encodes the contents in the
 * requested format and size into a BitMatrix, and each set module becomes a black pixel and each
 * clear one a white pixel in an ARGB_8888 bitmap.
 */
package com.ixvoro.ixvoro.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode, black on white, of the given size.
 */
public class QRCodeEncoder {

    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        // Pixels are laid out row by row, so module (x, y) lands at index y * width + x; e.g. in a
        // 200-wide matrix, (3, 2) is index 403. Sizing from the matrix keeps the array and the
        // bitmap the same size as what was encoded.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
        return bitmap;
    }
}
