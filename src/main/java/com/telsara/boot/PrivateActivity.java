/*
 * Routing screen: until the stored privacy flag is set it sends the user to ProtocolActivity, and
 * afterwards straight to the activity named by Constants.ProtocolActivityBackToUnityActivity.
 */
package com.telsara.boot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.telsara.boot.protocol.ProtocolActivity;
import com.telsara.boot.protocol.SpUtil;
import com.shhq.sydzz.mi.R;

public class PrivateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        if (!SpUtil.getInstance().getBoolean(SpUtil.PRIVACY_PASS, false)) {
            Logger.log("show  ProtocolActivity ");
            startActivity(new Intent(PrivateActivity.this, ProtocolActivity.class));
            // Both branches call finish, which keeps this screen off the back stack, so Back from
            // the next screen does not return here.
            finish();
        } else {
            Intent intent = new Intent();
            ComponentName comp = new ComponentName(this, Constants.ProtocolActivityBackToUnityActivity);
            intent.setComponent(comp);
            startActivity(intent);
            finish();
        }
    }
}
