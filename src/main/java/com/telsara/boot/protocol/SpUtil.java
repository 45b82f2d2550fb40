/*
 * Process-wide singleton over one private SharedPreferences file that holds the consent flag. init
 * must be given a Context before putBoolean or getBoolean is called, since mSP is only assigned
 * there.
 */
package com.telsara.boot.protocol;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private SharedPreferences mSP;
    private Context mContext;

    private SpUtil() {
    }

    public static SpUtil getInstance() {
        return Holder.sINSTANCE;
    }

    /**
     * The instance is created once, when getInstance first touches Holder, through JVM class
     * initialization.
     */
    private static class Holder {
        private static SpUtil sINSTANCE = new SpUtil();
    }


    public void init(Context context) {
        mContext = context;
        mSP = mContext.getSharedPreferences("xiaomi_demo", Context.MODE_PRIVATE);
    }


    public void putBoolean(String key, boolean value) {
        // apply queues the write and returns without waiting for it to reach disk.
        mSP.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, Boolean defVal) {
        return mSP.getBoolean(key, defVal);
    }

    public static final String PRIVACY_PASS = "privacyPass"; //标志位  用户协议
}
