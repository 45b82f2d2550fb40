// Stand-in for the ad SDK's log helper (the SDK is not part of this project).
package com.qmwan.merge.util;

import android.util.Log;

public class LogInfo {
    public static void error(String msg) {
        Log.e("LogInfo", msg);
    }
}
