/*
 * Reads the screen width in dp and the density from the context's display metrics, captured once
 * at construction.
 */
package com.zebra.recipes.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {

    private DisplayMetrics metrics;

    public DeviceUtils(Context context) {
	metrics = context.getResources().getDisplayMetrics();
    }

    public float getWidthDip() {
	// E.g. 1080 px at density 3 gives 360 dp.
	return metrics.widthPixels / metrics.density;
    }

    public float getDensity() {
	return metrics.density;
    }
}
