/*
 * Each test builds a fresh FakerActivity and drives it by sending game messages from a worker
 * thread, clicking views and advancing Robolectric's virtual clock. Results are checked through
 * SDK log lines, view visibility, the static Constants flags and the num counter in the user
 * preferences. Main-thread delays run on the virtual clock, but the banner and native-ad cycles
 * run on java.util.Timer threads in real time, so those tests poll the log for a few real seconds.
 */
package com.telsara.boot;

import static com.telsara.boot.ConsentTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qmwan.merge.SdkManager;
import com.shhq.sydzz.mi.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

/** The game host on the Unity and SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameHostTest {
    private ActivityController<FakerActivity> controller;
    private FakerActivity game;
    /**
     * Virtual uptime just before the activity is built; idleUntil measures its offsets from it.
     */
    private long started;

    @Before
    public void startGame() {
        // These statics are shared by every test, so each test starts from the same values; false
        // switches mean login runs and the video button shows.
        Constants.open1Switch = Constants.open2Switch = "false";
        Constants.isStarGame = Constants.isOpenPlayGame = Constants.isOpenTimeDown = Constants.isAwakeinter = true;
        Constants.isAwakeAd = false;
        // Resets the banner and native-ad counts that some tests lower.
        FakerActivity.current_bannerTime = FakerActivity.maxbannerTime = 30;
        FakerActivity.current_NativeAdTime = FakerActivity.maxNativeAdTime = 30;
        started = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(FakerActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stopTimers() {
        // Cancels the real Timer threads so they do not keep logging into the next test.
        SdkManager.rewardVideoFailure = null;
        for (Timer timer : new Timer[] {game._bannerTimer, game._nativeTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    private static void idle(long millis) {
        // Advances the virtual clock and runs every main-looper task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Turns an offset from start into a remaining span: with started 100 and now 600,
     * idleUntil(1000) idles 500 ms.
     */
    private void idleUntil(long millisAfterStart) {
        idle(started + millisAfterStart - SystemClock.uptimeMillis());
    }

    /** Sends a game message as native code does, from a thread of its own. */
    private void send(String msg) throws InterruptedException {
        // A separate thread, as native code uses; the join and then idle(0) run what onJniCall
        // posted to the main thread.
        Thread thread = new Thread(() -> game.onJniCall(msg));
        thread.start();
        thread.join();
        idle(0);
    }

    /** The ad cycles run on Timer threads: idles the main looper until msg is logged n times. */
    private static boolean awaitLogged(String tag, String msg, int n, long millis) throws InterruptedException {
        // Polls in real time every 20 ms. Each pass runs main-looper tasks posted by the timer
        // threads, then counts; it gives false after millis if fewer than n are logged.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(0);
            if (ConsentTest.timesLogged(tag, msg) >= n) {
                return true;
            }
        }
        return false;
    }

    private int visibility(int id) {
        View view = game.findViewById(id);
        // isShown also checks every ancestor, so a hidden parent reads as GONE, and INVISIBLE also
        // comes back as GONE.
        return view.isShown() ? View.VISIBLE : View.GONE;
    }

    private int counter() {
        return game.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("num", 0);
    }

    private void setCounter(int num) {
        // commit writes synchronously, so the game reads the new count at once.
        game.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putInt("num", num).commit();
    }

    @Test
    public void startRunsSplashLoginSplashAdAndBannerCycleOnTime() throws Exception {
        // At creation the SDK gets init with the app id and channel, the login SDK is told the
        // user agreed, and the splash sits over the Unity player with the age tip showing.
        assertTrue(logged("SdkManager", "init YOUR_APP_ID xiaomi"));
        assertTrue(logged("MiCommplatform", "onUserAgreed"));
        View splash = game.findViewById(R.id.aau_splash_image);
        assertTrue(splash.getParent().getParent() instanceof UnityPlayer);
        assertEquals(game.getString(R.string.aau_tip), ((TextView) game.findViewById(R.id.aau_splash_tip)).getText().toString());
        assertEquals(game.getString(R.string.aau_tip_num), ((TextView) game.findViewById(R.id.aau_splash_tim_num)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.age_tip));
        // The timeline from creation is login at 1 s, splash removed at 2 s, splash ad at 3 s and
        // first banner at 10 s.
        idleUntil(999);
        assertFalse(logged("SdkManager", "channelLogin"));
        idleUntil(1000);
        assertTrue(logged("SdkManager", "channelLogin"));
        idleUntil(1999);
        assertNotNull(game.findViewById(R.id.aau_splash_image));
        idleUntil(2000);
        assertNull(game.findViewById(R.id.aau_splash_image));
        idleUntil(2999);
        assertFalse(logged("SdkManager", "showSplash splash"));
        idleUntil(3000);
        assertTrue(logged("SdkManager", "showSplash splash"));
        // Lowered before the banner cycle starts at 10 s, so repeats come within seconds and three
        // showings can be awaited in real time.
        FakerActivity.current_bannerTime = 0;
        FakerActivity.maxbannerTime = 1;
        idleUntil(9999);
        assertFalse(logged("SdkManager", "showBanner banner"));
        idleUntil(10000);
        // the first banner at 10 s, then one at each end of the count
        assertTrue(awaitLogged("SdkManager", "showBanner banner", 3, 5000));
    }

    @Test
    public void switchesOtherThanFalseSkipLoginAndHideVideoButton() throws Exception {
        // Set after creation but before the 1 s login step, which shows the switch is read at that
        // step and not at creation.
        Constants.open1Switch = Constants.open2Switch = "true";
        idle(1000);
        assertFalse(logged("SdkManager", "channelLogin"));
        // With the switches on, the setting panel shows gems but not the video button.
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_SETTING);
        assertEquals(View.VISIBLE, visibility(R.id.gems_btn));
        assertEquals(View.GONE, visibility(R.id.video_btn));
    }

    @Test
    public void privacyPanelIsInflatedOnceShownAgainAndHiddenByOk() throws Exception {
        // The age tip opens the privacy panel, and later money_btn opens the very same view, so
        // the panel is inflated only once.
        game.findViewById(R.id.age_tip).performClick();
        View ok = game.findViewById(R.id.privacy_okBtn);
        assertEquals(View.VISIBLE, visibility(R.id.privacy_okBtn));
        ok.performClick();
        assertEquals(View.GONE, visibility(R.id.privacy_okBtn));
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_SETTING);
        game.findViewById(R.id.money_btn).performClick();
        assertSame(ok, game.findViewById(R.id.privacy_okBtn));
        assertEquals(View.VISIBLE, visibility(R.id.privacy_okBtn));
    }

    @Test
    public void settingShowsPanelRateHidesItsButtonsAndUnknownMessagesAreIgnored() throws Exception {
        // A rate message is sent before the setting panel has been shown, and the panel still
        // shows all three buttons afterwards.
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_RATE);
        idle(1000);
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_SETTING);
        for (int id : new int[] {R.id.gems_btn, R.id.video_btn, R.id.money_btn}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        int sdkCalls = ShadowLog.getLogsForTag("SdkManager").size();
        // An unknown message makes no SDK call and leaves the counter at zero.
        send("msg_trigger_unknown");
        assertEquals(sdkCalls, ShadowLog.getLogsForTag("SdkManager").size());
        assertEquals(0, counter());
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_RATE);
        // Rate hides gems and video after exactly 1000 ms and leaves money_btn.
        idle(999);
        assertEquals(View.VISIBLE, visibility(R.id.gems_btn));
        idle(1);
        assertEquals(View.GONE, visibility(R.id.gems_btn));
        assertEquals(View.GONE, visibility(R.id.video_btn));
        assertEquals(View.VISIBLE, visibility(R.id.money_btn));
    }

    @Test
    public void privacyCountsShowsInterstitialFromTwoPanelAfterTenSecondsAndCycleOverFour() throws Exception {
        // Each privacy message adds one to the counter; the first only sets isAwakeAd, and the
        // second shows the game_kj interstitial.
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_PRIVACY);
        assertEquals(1, counter());
        assertTrue(Constants.isAwakeAd);
        assertFalse(logged("SdkManager", "showInterstitial game_kj"));
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_PRIVACY);
        assertEquals(2, counter());
        assertTrue(logged("SdkManager", "showInterstitial game_kj"));
        // The panel holding gems_btn appears 10 s after that, not before, and no native cycle
        // starts from count 2.
        idle(9999);
        assertNull(game.findViewById(R.id.gems_btn));
        idle(1);
        assertEquals(View.VISIBLE, visibility(R.id.gems_btn));
        assertNull(game._nativeTimer);
        // From 4 the next privacy message counts 5; after 10 s the native cycle is running and
        // isOpenPlayGame is false.
        setCounter(4);
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_PRIVACY);
        idle(10000);
        assertNotNull(game._nativeTimer);
        assertFalse(Constants.isOpenPlayGame);
    }

    @Test
    public void moreGameStartsCycleOnceAtExactlyFourAndRewardPrefixStopsIt() throws Exception {
        // A reward-prefixed message with no cycle running is sent first and must not throw.
        send(Constants.JNI_MSG.MSG_TRIGGER_TAG_REWARD_PREFIX + "early");
        setCounter(2);
        // More-game adds one to the counter, so 2 becomes 3.
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_MORE_GAME);
        assertEquals(3, counter());
        // The cycle starts only when the count reaches exactly 4: going from 4 to 5 starts none,
        // and going from 3 to 4 starts one.
        setCounter(4);
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_MORE_GAME);
        assertNull(game._nativeTimer);
        setCounter(3);
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_MORE_GAME);
        Timer cycle = game._nativeTimer;
        assertNotNull(cycle);
        // Reaching 4 again keeps the same Timer instead of starting a second one.
        setCounter(3);
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_MORE_GAME);
        assertSame(cycle, game._nativeTimer);

        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_SETTING);
        // Any message with the reward prefix clears isStarGame, sets isOpenPlayGame, hides
        // money_btn and cancels the cycle; a cancelled Timer throws IllegalStateException on
        // schedule.
        send(Constants.JNI_MSG.MSG_TRIGGER_TAG_REWARD_PREFIX + "chest");
        assertFalse(Constants.isStarGame);
        assertTrue(Constants.isOpenPlayGame);
        assertEquals(View.GONE, visibility(R.id.money_btn));
        assertThrows(IllegalStateException.class, () -> cycle.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void rewardVideoHidesButtonsRewardsTheGameAndRestoresFlagsAndButtons() throws Exception {
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_SETTING);
        // The gems button plays the reward video; the SDK class reports it finished, so Unity is
        // sent AirDrop.Open() and a toast appears.
        game.findViewById(R.id.gems_btn).performClick();
        assertTrue(logged("SdkManager", "showRewardVideo video"));
        assertTrue(logged("UnityPlayer", "UnitySendMessage AirDrop.Open()"));
        assertEquals("奖励已发放，请在商店前领取。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.gems_btn));
        assertEquals(View.GONE, visibility(R.id.video_btn));
        assertFalse(Constants.isStarGame);
        assertFalse(Constants.isAwakeinter);
        // isStarGame and isAwakeinter come back after 3 s.
        idle(3000);
        assertTrue(Constants.isStarGame);
        assertTrue(Constants.isAwakeinter);
        // The two buttons return 60 s after the click: 3000 + 56999 + 1 ms.
        idle(56999);
        assertEquals(View.GONE, visibility(R.id.gems_btn));
        idle(1);
        assertEquals(View.VISIBLE, visibility(R.id.gems_btn));
        assertEquals(View.VISIBLE, visibility(R.id.video_btn));

        ShadowLog.clear();
        // The terms message starts the same reward video and reward.
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_TERMS);
        assertTrue(logged("SdkManager", "showRewardVideo video"));
        assertTrue(logged("UnityPlayer", "UnitySendMessage AirDrop.Open()"));

        // A failing load leaves isStarGame true.
        SdkManager.rewardVideoFailure = "no fill";
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_TERMS);
        assertTrue(Constants.isStarGame);
    }

    @Test
    public void nativeCycleShowsInterstitialAtEachEndOnlyWhileGameStarted() throws Exception {
        // The counts are lowered so the native cycle repeats fast; counter 3 plus more-game
        // reaches 4 and starts the cycle.
        FakerActivity.current_NativeAdTime = 0;
        FakerActivity.maxNativeAdTime = 1;
        setCounter(3);
        send(Constants.JNI_MSG.MSG_TRIGGER_LOCAL_MORE_GAME);
        assertTrue(awaitLogged("SdkManager", "showInterstitial game_yxn", 2, 5000));
        assertTrue(Constants.isStarGame);
        // With isStarGame false, no game_yxn interstitial appears in 2.5 s.
        Constants.isStarGame = false;
        ShadowLog.clear();
        assertFalse(awaitLogged("SdkManager", "showInterstitial game_yxn", 1, 2500));
    }

    @Test
    public void backGoesToTheSdkExitFlowAndOtherKeysToUnity() {
        // Other keys go through the Unity player's injectEvent; back starts the SDK exit flow,
        // which this SdkManager ends by finishing the activity.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(logged("UnityPlayer", "injectEvent " + KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(game.isFinishing());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(logged("SdkManager", "exitGame"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void returningShowsAwakenInterstitialOnlyWhenBothFlagsAllow() {
        assertTrue(logged("MobclickAgent", "onResume FakerActivity"));
        // The awaken interstitial needs isAwakeAd and isAwakeinter both true and is shown when the
        // activity restarts.
        controller.pause().stop();
        assertTrue(logged("MobclickAgent", "onPause FakerActivity"));
        Constants.isAwakeAd = true;
        Constants.isAwakeinter = false;
        controller.restart().resume().pause().stop();
        assertFalse(logged("SdkManager", "showInterstitial game_awaken"));
        Constants.isAwakeinter = true;
        controller.restart();
        assertTrue(logged("SdkManager", "showInterstitial game_awaken"));
    }
}
