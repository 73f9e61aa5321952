/*
 * Bitmap helper that returns a copy of a bitmap with every pixel of one exact color replaced by
 * another.
 */
package com.daldeto.editor.utils;

import android.graphics.Bitmap;

public class CommonUtil {

    /**
     * 替换图片中的颜色, 返回可修改的副本
     */
    public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor) {
        // Copying to a mutable ARGB_8888 bitmap leaves the caller's bitmap untouched, and
        // getPixels then returns packed ARGB ints that compare directly with oldColor.
        Bitmap bitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Only exact ARGB matches change: 0x80FF0000 differs from 0xFFFF0000 in alpha alone
            // and is kept.
            if (pixels[i] == oldColor) {
                pixels[i] = newColor;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
