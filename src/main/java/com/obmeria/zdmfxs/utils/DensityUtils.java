package com.obmeria.zdmfxs.utils;

import android.content.Context;

/**
 * Unit conversion for the screen's density.
 */
public class DensityUtils {
    /** Converts dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
