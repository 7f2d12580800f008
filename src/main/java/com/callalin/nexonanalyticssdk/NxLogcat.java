/*
 * Writes info, debug and error messages to the Android log under the single tag NxAnalytics, so
 * they filter together.
 */
package com.callalin.nexonanalyticssdk;

import android.util.Log;

class NxLogcat {
    private static final String TAG = "NxAnalytics";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
