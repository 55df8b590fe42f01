package com.belvenor.base;

import android.util.Log;

import com.dordevo.HappyFishFour.BuildConfig;

/**
 * Logs under one tag while the build's IS_LOG is on.
 */
public class LogUtil {
    public static final String TAG = "belvenor";

    public static void i(String msg) {
        if (BuildConfig.IS_LOG) {
            Log.i(TAG, msg);
        }
    }
}
