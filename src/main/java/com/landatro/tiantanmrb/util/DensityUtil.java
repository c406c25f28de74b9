/*
 * Converts dp to pixels by multiplying by the display density and rounding to the nearest whole
 * pixel. One overload reads the system-wide metrics, the other a given context's resources.
 */
package com.landatro.tiantanmrb.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    /** 按屏幕密度把 dp 换算为 px（四舍五入） */
    public static int dpToPx(float dp) {
        // The 0.5 added before the truncating cast rounds to the nearest pixel: 10 dp at density
        // 1.5 gives 15.0 + 0.5 = 15, and 3 dp gives 4.5 + 0.5 = 5. Resources.getSystem() reads the
        // system display metrics, not any app-level override.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding as above, but using the given context's density.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
