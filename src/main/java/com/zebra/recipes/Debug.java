/*
 * Writes a debug log line, key and value, under one fixed tag.
 */
package com.zebra.recipes;

import android.util.Log;

public class Debug {

    private static final String TAG = "ZebraRecipes";

    public static void log(String key, Object value) {
        Log.d(TAG, key + ": " + value);
    }
}
