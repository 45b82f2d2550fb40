/*
 * Drives the real activities in Robolectric with fresh preferences in each test. It checks their
 * effects through the SDK classes' log lines, the stored PRIVACY_PASS flag and the intents each
 * activity records. Those classes log fixed messages, so these tests match whole log strings.
 */
package com.telsara.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.shhq.sydzz.mi.R;
import com.telsara.boot.protocol.ProtocolActivity;
import com.telsara.boot.protocol.SpUtil;
import com.telsara.boot.protocol.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Launcher routing, the consent gate and the agreement / privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * Counts log entries under tag whose message equals msg exactly; GameHostTest uses it to wait
     * for repeated ads.
     */
    static long timesLogged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
    }

    static boolean logged(String tag, String msg) {
        return timesLogged(tag, msg) > 0;
    }

    /**
     * Each call pops one recorded start, so asking twice for the same start gives null the second
     * time.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Also checks that the manifest's launcher is PrivateActivity, then builds it with the
     * launcher intent as a real launch would.
     */
    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PrivateActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(PrivateActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherWithoutAgreementOpensConsentScreen() {
        Activity router = launch();
        assertEquals(ProtocolActivity.class.getName(), nextStarted(router));
        assertTrue(router.isFinishing());
    }

    @Test
    public void agreeStoresAgreementAndStartsGameAndLaterStartsGoStraightOn() {
        Activity gate = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The gate dialog must not close on an outside tap.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals(gate.getString(R.string.protocol_title),
                ((TextView) dialog.findViewById(R.id.protocol_dialog_title)).getText().toString());
        // Each link text must carry exactly one underline span.
        for (int link : new int[] {R.id.user_privacy, R.id.private_privacy}) {
            Spanned text = (Spanned) ((TextView) dialog.findViewById(link)).getText();
            assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        }

        // Agree reports consent true, initialises analytics with the channel key, stores
        // PRIVACY_PASS, starts the game host and finishes the gate.
        dialog.findViewById(R.id.protocol_agree).performClick();
        assertTrue(logged("UMConfigure", "submitPolicyGrantResult true"));
        assertTrue(logged("SdkManager", "initUM YOUR_UMENG_KEY xiaomi"));
        assertTrue(SpUtil.getInstance().getBoolean(SpUtil.PRIVACY_PASS, false));
        assertEquals(FakerActivity.class.getName(), nextStarted(gate));
        assertTrue(gate.isFinishing());

        // Once agreement is stored, both the launcher and the gate go straight to the game host.
        assertEquals(FakerActivity.class.getName(), nextStarted(launch()));
        Activity again = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertEquals(FakerActivity.class.getName(), nextStarted(again));
        // The latest dialog shown is still the one dismissed above, so the second gate showed
        // none.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refuseReportsFalseAndCloseReportsNothingAndNeitherStoresOrStarts() {
        // Both buttons run in one test, so the log is cleared each pass; refuse must report false
        // and close must report nothing.
        for (int button : new int[] {R.id.protocol_refuse, R.id.protocol_close}) {
            ShadowLog.clear();
            Activity gate = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(button == R.id.protocol_refuse, logged("UMConfigure", "submitPolicyGrantResult false"));
            assertFalse(logged("UMConfigure", "submitPolicyGrantResult true"));
            // Neither button stores PRIVACY_PASS or starts anything, yet both finish the gate.
            assertFalse(SpUtil.getInstance().getBoolean(SpUtil.PRIVACY_PASS, false));
            assertNull(nextStarted(gate));
            assertTrue(gate.isFinishing());
        }
    }

    @Test
    public void linksOpenTheirPagesWithTitleAndUrl() {
        Activity gate = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Titles and page addresses the two links must pass, in the same order as links below.
        String[][] pages = {{"用户协议", "https://www.studio-site.example/user.html"},
                {"隐私政策", "https://www.studio-site.example/privacy.html"}};
        int[] links = {R.id.user_privacy, R.id.private_privacy};
        for (int i = 0; i < links.length; i++) {
            // Each click records an intent on the gate, which is then used to build the page
            // activity.
            dialog.findViewById(links[i]).performClick();
            Intent intent = shadowOf(gate).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(pages[i][0], page.getTitle().toString());
            // WebViewActivity sets its WebView as the content view, so it is the first child of
            // android.R.id.content.
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(pages[i][1], shadowOf(web).getLastLoadedUrl());
        }
    }
}
