/*
 * Reads, writes and blurs bitmaps. decodeFromUri reads a picture in two passes, first its size and
 * then its pixels, at a power-of-two sampling that keeps it within MAX_DECODED_SIZE.
 * createImageToUpload writes a bitmap to one JPEG file in the cache. fastblur blurs a copy with
 * two boxBlur passes, rows first and then columns.
 */
package com.zenvatec.lockapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /** Longest side, in pixels, that a picture is decoded to at most. */
    private static final int MAX_DECODED_SIZE = 1024;

    /**
     * Decodes the picture behind the uri, sampled down by powers of two until its longest side fits
     * MAX_DECODED_SIZE; null when it can't be read.
     */
    public static Bitmap decodeFromUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            // This pass reads only the size into bounds and returns no pixels, so the stream is
            // opened again for the real decode.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles while the longest side divided by it exceeds 1024: for 3000
            // x 2000 that gives 3000, then 1500, then 750, so a size of 4 and about 750 x 500
            // pixels.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODED_SIZE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the picture as a JPEG file in the cache folder; null when it can't be written. */
    public static File createImageToUpload(Context context, Bitmap image) {
        // The name is fixed, so each call overwrites the file the previous call wrote.
        File file = new File(context.getCacheDir(), "profile_picture.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a blurred copy of the picture: a horizontal and then a vertical box blur, each
     * averaging every pixel with its neighbours up to radius pixels away.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        // Works on a mutable ARGB_8888 copy so that source stays untouched; a null source or a
        // radius below 1 returns source itself.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows first, each width pixels long with pixels one apart and lines width apart; then
        // columns, each height long with pixels width apart and lines one apart.
        pixels = boxBlur(pixels, width, height, radius, 1, width);
        pixels = boxBlur(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs every line of the image along one direction. A line has length pixels, step apart; the
     * lines start lineStep apart.
     */
    private static int[] boxBlur(int[] in, int length, int lines, int radius, int step, int lineStep) {
        // Writes into a new array so that each average reads only unblurred input.
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                // The window is cut at the line's ends, so fewer pixels are averaged there: with
                // radius 2, i = 0 averages pixels 0 to 2, three of them.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                for (int j = from; j <= to; j++) {
                    int pixel = in[start + j * step];
                    // The unsigned shift keeps alpha from turning negative when its top bit is
                    // set.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                int count = to - from + 1;
                // Integer division truncates each average: 10, 11 and 11 average to 10.
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
        return out;
    }
}
