/*
 * Takes its title and a prebuilt content view in the constructor and attaches them in onCreate,
 * which runs when the dialog is first shown. The two listeners are set separately and are read
 * only inside the click handlers.
 */
package com.telsara.boot.protocol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.shhq.sydzz.mi.R;

/**
 * The consent dialog: a title, the content view it is given, and agree, refuse and close controls.
 * Each control dismisses the dialog and then tells its listener.
 */
public class ProtocolDialog extends Dialog {

    public interface ProtocolDialogCallback {
        void okCallback(boolean isInit);

        void cancelCallback();
    }

    private final String mTitle;
    private final View mContent;
    /**
     * Must be set before the user can tap agree or refuse, since both handlers call it directly.
     */
    private ProtocolDialogCallback mCallback;
    /**
     * Likewise needed before the close control is tapped.
     */
    private ICloseDlgListener mCloseDlgListener;

    public ProtocolDialog(Context context, String title, View content) {
        super(context);
        mTitle = title;
        mContent = content;
    }

    public void setCallback(ProtocolDialogCallback callback) {
        mCallback = callback;
    }

    public void setICloseDlgListener(ICloseDlgListener listener) {
        mCloseDlgListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protocol_dialog);
        ((TextView) findViewById(R.id.protocol_dialog_title)).setText(mTitle);
        ((ViewGroup) findViewById(R.id.protocol_dialog_body)).addView(mContent);
        findViewById(R.id.protocol_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already gone when the listener runs, for
                // example if the listener finishes the activity.
                dismiss();
                // Agreeing always reports true for isInit here.
                mCallback.okCallback(true);
            }
        });
        findViewById(R.id.protocol_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.cancelCallback();
            }
        });
        findViewById(R.id.protocol_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCloseDlgListener.onCloseDlg();
            }
        });
    }
}
