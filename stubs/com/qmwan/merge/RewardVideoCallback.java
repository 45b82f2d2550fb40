// Stand-in for the ad SDK's reward video callback (the SDK is not part of this project).
package com.qmwan.merge;

public interface RewardVideoCallback {
    void onAdShow(double ecpm);

    void onAdClose();

    void onVideoComplete();

    void onVideoError(int code, String msg);

    void onReward(String name, String amount, double ecpm);

    void onAdClick();

    void onFail(int code, String msg);
}
