/*
 * Small image helpers: reading a drawable's intrinsic size, building a rounded solid-color
 * background, and shrinking a picture file into a JPEG. compressImage decodes the source twice,
 * first for its bounds only and then for pixels at a power-of-two sample size.
 */
package com.hf.csyxzs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Longest side, in pixels, that the downsampling loop aims for.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * {width, height} of a drawable resource as this screen shows it.
     */
    public static int[] getDrawableWH(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
    }

    public static Drawable makeRoundCornerDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in pixels, so callers pass a value already converted from dp.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Writes the picture at srcPath to destPath as a JPEG, its longer side at most 1280 px.
     */
    public static void compressImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it fits. For a 4000x3000 source
        // this gives 4000/1=4000, then 4000/2=2000, then 4000/4=1000, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            // Quality 80 of 100. On a write failure the trace is printed and the bitmap is still
            // recycled below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Frees the pixel memory at once; the bitmap must not be used after this.
        bitmap.recycle();
    }
}
