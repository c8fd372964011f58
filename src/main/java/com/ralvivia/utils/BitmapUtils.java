/*
 * Picks a power-of-two decode sample size from bitmap bounds already measured into options.
 */
package com.ralvivia.utils;

import android.graphics.BitmapFactory;

public class BitmapUtils {
    /* 取2的幂，使缩小后的宽高仍不小于要求的尺寸 */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Example: 2000x1500 toward 400x300 stops at 4, because halving again gives a width of
        // 250, below 400.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
