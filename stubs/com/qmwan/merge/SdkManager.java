// Stand-in for the channel's ad and login SDK (the SDK and its servers are not part of this
// project). It logs each call; login succeeds, every ad is reported shown and finished (unless a
// test sets rewardVideoFailure), and the exit flow finishes the activity.
package com.qmwan.merge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONObject;

public class SdkManager {
    static final String TAG = "SdkManager";
    /** Set by a test: reward videos then fail to load with this message. */
    public static String rewardVideoFailure;

    public static void applicationInit(Context context, JSONObject params) {
        Log.i(TAG, "applicationInit " + params);
    }

    public static void init(Activity activity, String appId, String channel, boolean debug) {
        Log.i(TAG, "init " + appId + " " + channel);
    }

    public static void initUM(Context context, String key, String channel) {
        Log.i(TAG, "initUM " + key + " " + channel);
    }

    public static void channelLogin(Activity activity, LoginCallback callback) {
        Log.i(TAG, "channelLogin");
        callback.onSuccess(0, "stand-in login");
    }

    public static void showSplash(String position) {
        Log.i(TAG, "showSplash " + position);
    }

    public static void showBanner(String position, ViewGroup container) {
        Log.i(TAG, "showBanner " + position);
    }

    public static void showInterstitial(String position, InterstitialCallback callback) {
        Log.i(TAG, "showInterstitial " + position);
        callback.onAdShow(0);
        callback.onAdClosed();
    }

    public static void showRewardVideo(String position, RewardVideoCallback callback) {
        Log.i(TAG, "showRewardVideo " + position);
        if (rewardVideoFailure != null) {
            callback.onFail(0, rewardVideoFailure);
            return;
        }
        callback.onAdShow(0);
        callback.onVideoComplete();
        callback.onReward(position, "1", 0);
        callback.onAdClose();
    }

    public static void exitGame(Activity activity) {
        Log.i(TAG, "exitGame");
        activity.finish();
    }
}
