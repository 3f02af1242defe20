/*
 * Reads screen sizes from the display metrics of the context's resources.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density: 1080 px wide at density 3.0 gives 360 dp.
        return metrics.widthPixels / metrics.density;
    }

    /** The screen height in pixels. */
    public static float getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
