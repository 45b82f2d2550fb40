// Stand-in for Unity's player view (the engine is not part of this project): a plain layout that
// holds the views put on top of the game and logs what the game would be sent.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public void addViewToPlayer(View view, boolean requestFocus) {
        Log.i(TAG, "addViewToPlayer " + view);
        addView(view);
        if (requestFocus) {
            view.requestFocus();
        }
    }

    public void removeViewFromPlayer(View view) {
        Log.i(TAG, "removeViewFromPlayer " + view);
        removeView(view);
    }

    /**
     * Dispatches to this layout, not to Unity's engine.
     */
    public boolean injectEvent(KeyEvent event) {
        Log.i(TAG, "injectEvent " + event.getKeyCode());
        return dispatchKeyEvent(event);
    }

    /**
     * Only logs; Unity calls the method on that GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
    }
}
