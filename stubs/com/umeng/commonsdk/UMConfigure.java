// Stand-in for the analytics SDK's set-up (the analytics service is not part of this project).
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMConfigure", "preInit " + appKey + " " + channel);
    }

    /**
     * Only logs; the real call stores consent.
     */
    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.i("UMConfigure", "submitPolicyGrantResult " + granted);
    }
}
