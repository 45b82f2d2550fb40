/*
 * One-method callback that passes each game message along as a plain string.
 */
package com.telsara.boot;

/**
 * Receives the game's messages from native code (see registerCallBack in FakerActivity).
 */
public interface JniBridge {
    void onJniCall(String msg);
}
