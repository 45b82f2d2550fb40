/*
 * Gates entry to the activity named by Constants.ProtocolActivityBackToUnityActivity behind
 * consent to the user agreement and privacy policy. onCreate checks the PRIVACY_PASS flag in
 * SpUtil. If the flag is set, enterSplash starts the target and finishes. Otherwise showProtocol
 * builds a ProtocolDialog with two underlined links that open WebViewActivity pages. Agreeing
 * reports the grant to UMConfigure, runs the app's SDK setup, stores the flag and enters; refusing
 * or closing the dialog only finishes this activity.
 */
package com.telsara.boot.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telsara.boot.Constants;
import com.telsara.boot.FakerApp;
import com.telsara.boot.Logger;
import com.shhq.sydzz.mi.R;
import com.umeng.commonsdk.UMConfigure;

/**
 * Consent gate shown before the activity named by Constants.ProtocolActivityBackToUnityActivity. It
 * goes straight on if SpUtil already holds agreement (PRIVACY_PASS), otherwise it shows the protocol
 * dialog.
 */
public class ProtocolActivity extends Activity implements ProtocolDialog.ProtocolDialogCallback, ICloseDlgListener
{
    /**
     * Kept so the anonymous click listeners can pass this activity as the Context for launching
     * the agreement pages.
     */
    private ProtocolActivity mProtocolActivity;
    private FakerApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mProtocolActivity=this;
        // The cast requires the application class to be FakerApp, otherwise a ClassCastException
        // is thrown here; okCallback later uses it for initsdk.
        app= (FakerApp) getApplication();
        initProtocol();
    }

    private void initProtocol()
    {
        // The false default means a fresh install, or one with cleared data, always sees the
        // dialog. SpUtil.init must already have run, because mSP is only set there.
        boolean agree_protocol= SpUtil.getInstance().getBoolean(SpUtil.PRIVACY_PASS, false);
        if (!agree_protocol)
        {
            showProtocol();
        }
        else
        {
            enterSplash();
        }
    }

    private void showProtocol()
    {
        // 弹出用户隐私协议框
        // 设置用户协议、隐私政策显示的内容文本
        LayoutInflater inflater = LayoutInflater.from(this);
        // A null parent is passed because the view is handed to ProtocolDialog as its content
        // rather than attached here.
        View view = inflater.inflate(R.layout.protocol_dialog_content, null);

        TextView user_privacy = view.findViewById(R.id.user_privacy);
        String user_protocol =  getString(R.string.protocol_user);
        SpannableString spannableString = new SpannableString(user_protocol);
        // The span runs from 0 to the string length, so the whole label is underlined;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from being underlined.
        spannableString.setSpan(new UnderlineSpan(), 0, user_protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        user_privacy.setText(spannableString);
        //点击后跳转到用户协议界面
        user_privacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                goToTermsPage(mProtocolActivity);
            }
        });

        TextView private_privacy = view.findViewById(R.id.private_privacy);
        String private_protocol = getString(R.string.protocol_private);
        SpannableString spannableString2 = new SpannableString(private_protocol);
        spannableString2.setSpan(new UnderlineSpan(), 0, private_protocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        private_privacy.setText(spannableString2);
        //点击后跳转到隐私政策界面
        private_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户隐私协议界面
                goToPrivacyPage(mProtocolActivity);
            }
        });

        ProtocolDialog dialog = new ProtocolDialog(this, getString(R.string.protocol_title), view);
        dialog.setCallback(this);
        dialog.setICloseDlgListener(this);
        // Tapping outside does not dismiss the dialog, so it cannot be dropped without going
        // through a callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 跳转到隐私政策界面
     */
    public void goToPrivacyPage(Context activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", "https://www.studio-site.example/privacy.html");
        intent.putExtra("title", "隐私政策");
        activity.startActivity(intent);
    }

    /**
     * 跳转到用户协议界面
     */
    public void goToTermsPage(Context activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", "https://www.studio-site.example/user.html");
        intent.putExtra("title", "用户协议");
        activity.startActivity(intent);
    }


    private void enterSplash()
    {
        Intent ms=new Intent();
        // The target is named by a string and resolved at launch time, so it must be a class
        // declared in the manifest.
        ms.setClassName(this, Constants.ProtocolActivityBackToUnityActivity);
        startActivity(ms);
        // Finishing removes the gate from the back stack, so pressing back from the target does
        // not return here.
        finish();
    }

    @Override
    public void okCallback(boolean isInit)
    {
        // 启动SDK初始化
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        Logger.log( "用户同意隐私协议");
        app.initsdk();



        // The flag is stored only after the grant is reported and the SDK is set up, so later
        // launches skip the dialog.
        SpUtil.getInstance().putBoolean(SpUtil.PRIVACY_PASS,true);//设个标志
        //跳入引导页
        enterSplash();
    }

    @Override
    public void cancelCallback() {
        // 关闭APP
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), false);
        Logger.log( "用户不同意隐私协议" );
        // No flag is stored on refusal, so the dialog appears again on the next launch.
        finish();
    }

    @Override
    public void onCloseDlg() {
        // Closing the dialog reports no result to UMConfigure and stores no flag.
        finish();
    }
}
