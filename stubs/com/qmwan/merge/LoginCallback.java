// Stand-in for the ad/login SDK's login callback (the SDK is not part of this project).
package com.qmwan.merge;

public interface LoginCallback {
    void onSuccess(int code, String msg);

    void onFail(int code, String msg);
}
