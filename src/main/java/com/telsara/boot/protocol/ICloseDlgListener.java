/*
 * ProtocolDialog calls this after dismissing itself when its close control is tapped.
 */
package com.telsara.boot.protocol;

/**
 * Told when the user closes the protocol dialog without agreeing or refusing.
 */
public interface ICloseDlgListener {
    void onCloseDlg();
}
