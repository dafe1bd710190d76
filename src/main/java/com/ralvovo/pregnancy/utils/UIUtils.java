/*
 * Pixel helpers based on the context's display metrics; convertDpToPixel rounds dp times density,
 * so 3 dp at density 1.5 is 4.5, rounded to 5.
 */
package com.ralvovo.pregnancy.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class UIUtils {

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
