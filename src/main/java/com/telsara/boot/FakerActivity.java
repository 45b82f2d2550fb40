/*
 * Hosts the Unity player and runs the ads and overlays around it. onCreate shows a splash overlay
 * and then schedules login, a splash ad and the banner cycle. Messages from native code arrive
 * through onJniCall, are moved to the main thread by handler, and are dispatched in callJava. Two
 * pairs of one-second Timer tasks count a static value down to zero and back up to its maximum,
 * and each hands off to its partner at its end; one pair refreshes the banner and the other shows
 * interstitials. Most gating lives in static flags on Constants, chiefly isStarGame, which the ad
 * callbacks clear while an ad is up and set again when it ends.
 */
package com.telsara.boot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qmwan.merge.InterstitialCallback;
import com.qmwan.merge.LoginCallback;
import com.qmwan.merge.RewardVideoCallback;
import com.qmwan.merge.SdkManager;
import com.qmwan.merge.util.LogInfo;
import com.shhq.sydzz.mi.R;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Timer;
import java.util.TimerTask;

public class FakerActivity extends UnityPlayerActivity implements JniBridge {

    /**
     * Set to this in onCreate; the anonymous Runnables and listeners below use it as their Context
     * and to reach runOnUiThread.
     */
    FakerActivity mactivity;
    Button _gemsBtn;
    Button _videoBtn;
    /**
     * Replaced by each new banner Timer; the running task cancels the timer it reads here before
     * the next one is created.
     */
    public Timer _bannerTimer;
    /**
     * Opened in onCreate on the "user" file; callJava keeps its running count under the key "num"
     * here, so the count survives restarts of the app.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    ViewGroup mNativeView;
    ViewGroup mPrivacyView;
    /**
     * The Message.what tag that onJniCall sets and handler checks.
     */
    static final int HANDLER_MSG_CALLJAVA = 1000;

    @Override
    protected void onCreate(Bundle bundle) {
        // Requested before super.onCreate because a window feature has to be set before content is
        // added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Hands this object to native code, which later calls back through onJniCall.
        registerCallBack(this);
        mactivity = this;
        SdkManager.init(this, Constants.appid, Constants.channel, false);
        MiCommplatform.getInstance().onUserAgreed(this);
        Logger.log("用户同意隐私协议，通过onUserAgreed");
        // A splash overlay is laid over the Unity view and is removed two seconds later by the
        // second delayed task.
        final View unityLayout = LayoutInflater.from(this).inflate(R.layout.aau_friendly_unity_splash, null);
        final ImageView img = unityLayout.findViewById(R.id.aau_splash_image);
        TextView tip = unityLayout.findViewById(R.id.aau_splash_tip);
        TextView tip_num = unityLayout.findViewById(R.id.aau_splash_tim_num);
        tip.setText(R.string.aau_tip);
        tip_num.setText(R.string.aau_tip_num);
        ImageView age_tip = unityLayout.findViewById(R.id.age_tip);
        // The age icon opens the same privacy panel as the money button.
        age_tip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ageTip();
            }
        });
        img.setImageResource(R.drawable.u_android_v_splash);
        mUnityPlayer.addViewToPlayer(unityLayout, false);
        // All four delays count from onCreate and run on the main thread, because new Handler()
        // binds to the looper of the calling main thread: login at 1 s, overlay removal at 2 s,
        // splash ad at 3 s, and the first banner plus its refresh cycle at 10 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initLogin();
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUnityPlayer.removeViewFromPlayer(unityLayout);
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SdkManager.showSplash("splash");
            }
        }, 3000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showBanner();
                bannerTimeDown();
            }
        }, 10000);
        // Assigned last, but no callJava can run before this point. onJniCall posts to the main
        // looper, and onCreate itself runs on that looper, so queued messages are handled only
        // after it returns.
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Reads Constants.open1Switch when the 1 s delay ends. FakerApp fills it from a background
     * request, so the value seen depends on whether that request has finished. Only the exact
     * string "false" starts channel login.
     */
    public void initLogin() {
        if (Constants.open1Switch.equals("false")) {
            SdkManager.channelLogin(mactivity, new LoginCallback() {
                @Override
                public void onSuccess(int code, String s) {
                    Logger.log("login success code:" + code + " s:" + s);
                }

                @Override
                public void onFail(int code, String s) {
                    Logger.log("login fail code:" + code + " s:" + s);
                    // A failed login closes the activity and then ends the whole process, not just
                    // this screen.
                    finish();
                    Process.killProcess(Process.myPid());
                }
            });
        }
    }

    /**
     * Runs on the UI thread so it can be called from any listener or thread. The panel is inflated
     * and added once; later calls only make it visible again. Its OK button only hides it, so the
     * view stays attached.
     */
    public void ageTip() {
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPrivacyView == null) {
                    mPrivacyView = (ViewGroup) LayoutInflater.from(mactivity).inflate(R.layout.privacy_dialog_content, null);
                    mactivity.addContentView(mPrivacyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mPrivacyView.setVisibility(View.VISIBLE);
                    Button btn = mPrivacyView.findViewById(R.id.privacy_okBtn);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPrivacyView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    mPrivacyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause for the analytics session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onRestart just before onStart when a stopped activity comes back. In this
        // class only onStart sets isOpenSplash, so each return passes this check. The interstitial
        // then depends on isAwakeinter, which is cleared for a few seconds after an interstitial
        // click or a reward close, and on isAwakeAd, which the privacy trigger in callJava sets.
        if (Constants.isOpenSplash) {
            Constants.isOpenSplash = false;
            if (Constants.isAwakeinter) {
                if (Constants.isAwakeAd) {
                    showInterstitial("game_awaken");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Constants.isOpenSplash = true;
    }

    /**
     * Tick count shared by bannerTimeDown and bannerTimeUp; it is static, so it keeps its value
     * across activity instances.
     */
    public static int current_bannerTime = 30;
    public static int maxbannerTime = 30;

    /**
     * Ticks once a second on the Timer thread. The decrement is posted to the UI thread, so each
     * check reads the value left by earlier ticks. Starting from 30, the ticks at 0 to 29 s post
     * decrements down to 0, and the tick at 30 s shows the banner and starts bannerTimeUp. Because
     * the cycle first starts 10 s after onCreate, banners refresh at about 10, 40 and 70 s, and so
     * on.
     */
    private void bannerTimeDown() {
        _bannerTimer = new Timer();
        _bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (current_bannerTime <= 0) {
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBanner();
                        }
                    });
                    // 计时完毕的方法
                    _bannerTimer.cancel();
                    // The timer was cancelled just above, while _bannerTimer still referred to it;
                    // this call then overwrites the field with the next timer.
                    bannerTimeUp();
                } else {
                    FakerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 剩下的秒数自减
                            current_bannerTime--;
                        }
                    });
                }
            }
            // 起始是0毫秒，后面是间隔1000毫秒
        }, 0, 1000);
    }

    /**
     * Mirror of bannerTimeDown: it counts current_bannerTime from 0 back up to maxbannerTime, then
     * shows the banner and hands back. With the default values the two alternate every 30 s.
     */
    private void bannerTimeUp() {
        _bannerTimer = new Timer();
        _bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (current_bannerTime >= maxbannerTime) {
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBanner();
                        }
                    });
                    // 计时完毕的方法
                    _bannerTimer.cancel();
                    bannerTimeDown();
                } else {
                    FakerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 秒数自增
                            current_bannerTime++;
                        }
                    });
                }
            }
            // 起始是0毫秒，后面是间隔1000毫秒
        }, 0, 1000);
    }
    //native 广告
    public static int maxNativeAdTime = Constants.StringConversionValue(Constants.nativeAdTime);
    /**
     * maxNativeAdTime is computed once, when this class is initialised, from
     * Constants.nativeAdTime. A value stored there later does not change it.
     */
    public static int current_NativeAdTime = maxNativeAdTime;
    /**
     * Replaced by each native-ad cycle timer; the reward branch in callJava cancels whichever one
     * is current.
     */
    public Timer _nativeTimer;

    /**
     * Uses the same count-down scheme as bannerTimeDown, but at zero it shows the "game_yxn"
     * interstitial, and only if Constants.isStarGame is true when the posted task runs.
     * showInterstitial clears that flag until the ad closes, is clicked or fails, so a count that
     * ends during an open ad shows nothing. current_NativeAdTime is not reset when a cycle starts
     * or is cancelled, so a restarted cycle resumes from the value left behind.
     */
    private void nativeAdTimeDown() {
        _nativeTimer = new Timer();
        _nativeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With maxNativeAdTime at 0, each new timer meets its end test on its first run at
                // 0 ms, so the two timers hand off to each other without the one-second wait.
                if (current_NativeAdTime <= 0) {
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.isStarGame) {
                                showInterstitial("game_yxn");
                            }
                        }
                    });
                    // 计时完毕的方法
                    _nativeTimer.cancel();
                    nativeAdTimeUp();
                } else {
                    FakerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 剩下的秒数自减
                            current_NativeAdTime--;
                        }
                    });
                }
            }
            // 起始是0毫秒，后面是间隔1000毫秒
        }, 0, 1000);
    }

    /**
     * Counts back up to maxNativeAdTime and then returns to nativeAdTimeDown, which gives one
     * interstitial attempt per full count in each direction.
     */
    private void nativeAdTimeUp() {
        _nativeTimer = new Timer();
        _nativeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (current_NativeAdTime >= maxNativeAdTime) {
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.isStarGame) {
                                showInterstitial("game_yxn");
                            }
                        }
                    });
                    // 计时完毕的方法
                    _nativeTimer.cancel();
                    nativeAdTimeDown();
                } else {
                    FakerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 秒数自增
                            current_NativeAdTime++;
                        }
                    });
                }
            }
            // 起始是0毫秒，后面是间隔1000毫秒
        }, 0, 1000);
    }

    /**
     * The panel is inflated once; later calls re-show it. video_btn is shown only when open2Switch
     * is exactly "false". _gemsBtn and _videoBtn are assigned only here.
     */
    private void showFloatHelpButton() {
        mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeView == null) {
                    // The panel is added on top of the Unity view and fills the window; the
                    // buttons looked up below belong to this layout.
                    mNativeView = (ViewGroup) LayoutInflater.from(mactivity).inflate(R.layout.activity_reward_ad, null);
                    mactivity.addContentView(mNativeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    _gemsBtn = mNativeView.findViewById(R.id.gems_btn);
                    if (Constants.open2Switch.equals("false")) {
                        _videoBtn = mNativeView.findViewById(R.id.video_btn);
                        _videoBtn.setVisibility(View.VISIBLE);
                    } else {
                        _videoBtn = mNativeView.findViewById(R.id.video_btn);
                        _videoBtn.setVisibility(View.GONE);
                    }
                    Button moneyBtn = mNativeView.findViewById(R.id.money_btn);
                    // The gems button plays a rewarded video and hides both buttons for 60 s. It
                    // then restores them under the same open2Switch rule, read again at that
                    // moment.
                    _gemsBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            _videoBtn.setVisibility(View.GONE);
                            _gemsBtn.setVisibility(View.GONE);
                            showReward();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Constants.open2Switch.equals("false")) {
                                        _videoBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        _videoBtn.setVisibility(View.GONE);
                                    }
                                    _gemsBtn.setVisibility(View.VISIBLE);
                                }
                            }, 60000);
                        }
                    });
                    // The money button opens the privacy panel, not an ad.
                    moneyBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ageTip();
                        }
                    });
                    mNativeView.setVisibility(View.VISIBLE);
                    _gemsBtn.setVisibility(View.VISIBLE);
                } else {
                    if (Constants.open2Switch.equals("false")) {
                        _videoBtn.setVisibility(View.VISIBLE);
                    } else {
                        _videoBtn.setVisibility(View.GONE);
                    }
                    mNativeView.setVisibility(View.VISIBLE);
                    _gemsBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reached only from the onKeyDown below. It asks the SDK to run its exit flow and returns
     * true, so the key is consumed and the activity is not closed directly.
     */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        SdkManager.exitGame(this);
        //重写按键监听
        return true;
    }

    /**
     * Back goes to the SDK exit flow. Every other key is forwarded to the Unity player, and its
     * injectEvent result is returned as the handled flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onKeyDown(this, keyCode, event);
        }
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Implemented in native code; the object passed in is the one whose onJniCall native code
     * invokes.
     */
    public native void registerCallBack(Object javaObject);

    /**
     * May be called off the main thread, so it only wraps the string in a Message; the UI work
     * happens in callJava through handler.
     */
    @Override
    public void onJniCall(String msg) {
        //子线程回调切换到主线程
        Message message = new Message();
        message.what = HANDLER_MSG_CALLJAVA;
        message.obj = msg;
        handler.sendMessage(message);
    }


    /**
     * Bound to the main looper explicitly, so it works whichever thread posts to it; messages with
     * any other what value are ignored.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_CALLJAVA) {
                callJava((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    //unity触发android方法回调
    private void callJava(String msg) {
        // Each check is a separate if, so a message that matches more than one key runs every
        // matching branch. MSG_TRIGGER_LOCAL_SETTING needs an exact match; the others match by
        // prefix.
        Logger.log(msg);

        if (Constants.JNI_MSG.MSG_TRIGGER_LOCAL_SETTING.equals(msg)) {
            showFloatHelpButton();
        }
        if (Constants.JNI_MSG.MSG_TRIGGER_LOCAL_RATE.equals(msg)) {
            // _gemsBtn and _videoBtn are set by showFloatHelpButton; before the panel exists there
            // is nothing to hide.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (_gemsBtn != null) {
                        _videoBtn.setVisibility(View.GONE);
                        _gemsBtn.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        }
        if (msg.startsWith(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_TERMS)) {
            showReward();
        }
        if (msg.startsWith(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_PRIVACY)) {
            // Also arms the game_awaken interstitial that onRestart checks.
            Constants.isAwakeAd = true;
            // The counter is stored under "num" and shared with the more-game branch below, so
            // both kinds of message advance it; commit writes it synchronously. For example, the
            // first trigger stores 1 and shows no interstitial; the second stores 2 and shows
            // "game_kj", as does every later one.
            Constants.adTriggerCount = preferences.getInt("num", 0) + 1;
            Logger.log("adTriggerCount:" + Constants.adTriggerCount);
            editor.putInt("num", Constants.adTriggerCount);
            editor.commit();
            if (Constants.adTriggerCount >= 2) {
                showInterstitial("game_kj");
            }
            // Ten seconds later the panel is shown. From the fifth count on, the native-ad cycle
            // starts, but only once per arming of isOpenPlayGame, because the flag is cleared here
            // and set again only by the reward branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFloatHelpButton();
                    if (Constants.adTriggerCount > 4 && Constants.isOpenPlayGame) {
                        Constants.isOpenPlayGame = false;
                        Constants.isStarGame = true;
                        nativeAdTimeDown();
                    }
                }
            }, 10000);

        }
        if (msg.startsWith(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_MORE_GAME)) {
            // Uses the same counter as the privacy branch. The cycle starts only when the count is
            // exactly 4 and isOpenTimeDown is set; this class never sets that flag back to true.
            Constants.adTriggerCount = preferences.getInt("num", 0) + 1;
            Logger.log("adTriggerCount:" + Constants.adTriggerCount);
            editor.putInt("num", Constants.adTriggerCount);
            editor.commit();
            if (Constants.adTriggerCount == 4) {
                if (Constants.isOpenTimeDown) {
                    Constants.isOpenTimeDown = false;
                    Constants.isStarGame = true;
                    nativeAdTimeDown();
                }
            }
        }
        if (msg.startsWith(Constants.JNI_MSG.MSG_TRIGGER_TAG_REWARD_PREFIX)) {
            // Stops the native-ad cycle and hides the panel, where the paths above have started
            // them, and re-arms isOpenPlayGame.
            Constants.isStarGame = false;
            Constants.isOpenPlayGame = true;
            // Null until a native cycle has started.
            if (_nativeTimer != null) {
                _nativeTimer.cancel();
            }
            if (mNativeView != null) {
                mNativeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted to the UI thread because the banner Timer tasks call this from their own thread; the
     * banner is placed in the Unity player's view.
     */
    private void showBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.showBanner("banner", mUnityPlayer);
            }
        });
    }

    /**
     * Clears isStarGame so the native-ad cycle skips its own interstitial while this one is up.
     * Close, click and failure set it back; showing alone does not.
     */
    private void showInterstitial(String id) {
        Constants.isStarGame = false;
        SdkManager.showInterstitial(id, new InterstitialCallback() {
            @Override
            public void onAdShow(double ep) {
                Logger.log("interstitial onAdShow:" + ep);
                //广告显示
            }

            @Override
            public void onAdClosed() {
                Logger.log("interstitial onADClosed");
                Constants.isStarGame = true;
                //广告关闭
            }

            @Override
            public void onAdClicked() {
                Logger.log("interstitial onAdClicked");
                // isAwakeinter stays false for 10 s after a click, so an onRestart within that
                // window shows no game_awaken interstitial.
                Constants.isAwakeinter = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.isAwakeinter = true;
                    }
                }, 10000);
                Constants.isStarGame = true;
                //广告点击
            }


            @Override
            public void onFail(String msg) {
                Logger.log("interstitial onFail:" + msg);
                Constants.isStarGame = true;
                //广告失败
            }
        });

    }

    private void showReward() {
        // Same isStarGame gating as interstitials. Here both flags come back 3 s after close, and
        // the toast shows on a close after the reward; an error or failure restores isStarGame.
        Constants.isStarGame = false;
        SdkManager.showRewardVideo("video", new RewardVideoCallback() {
            // Set by onReward, so that a close before the reward shows no toast.
            boolean rewarded;

            @Override
            public void onAdShow(double eCPM) {
                LogInfo.error(" reward onAdShow:" + eCPM);
                //广告显示
            }

            @Override
            public void onAdClose() {
                LogInfo.error(" reward onAdClose");
                // Clearing isAwakeinter here means an onRestart before the delayed task runs shows
                // no game_awaken interstitial.
                Constants.isAwakeinter = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Constants.isStarGame = true;
                        Constants.isAwakeinter = true;
                    }
                }, 3000);
                if (rewarded) {
                    Toast.makeText(mactivity, "奖励已发放，请在商店前领取。", Toast.LENGTH_SHORT).show();//广告关闭
                }
            }

            @Override
            public void onVideoComplete() {
                LogInfo.error("reward onVideoComplete");
                //广告播放完成
            }

            @Override
            public void onVideoError(int code, String msg) {
                LogInfo.error("reward onVideoError:" + msg);
                Constants.isStarGame = true;
                //广告播放错误
            }

            @Override
            public void onReward(String s, String b, double c) {
                LogInfo.error("reward onReward:" + c);
                rewarded = true;
                // Tells the Unity object named "AirDrop" to run "Open" with an empty argument;
                // this is how the reward reaches the game.
                UnityPlayer.UnitySendMessage("AirDrop", "Open", "");
                //广告播放奖励
            }

            @Override
            public void onAdClick() {
                LogInfo.error("reward onAdClick");
                //广告点击
            }

            @Override
            public void onFail(int code, String msg) {
                LogInfo.error("reward onFail:" + msg);
                Constants.isStarGame = true;
                //广告失败
            }
        });

    }

}
