/*
 * Sends a message to Android's debug log under the shared Constants.TAG.
 */
package com.telsara.boot;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d(Constants.TAG, msg);
    }
}
