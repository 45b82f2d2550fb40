// Stand-in for the ad SDK's interstitial callback (the SDK is not part of this project).
package com.qmwan.merge;

public interface InterstitialCallback {
    void onAdShow(double ecpm);

    void onAdClosed();

    void onAdClicked();

    void onFail(String msg);
}
