/*
 * Runs as a JUnit test but never asserts, it only prints. Each pass of its loop builds the next
 * activity through create, start and resume, lets the main looper run, dumps the visible text and
 * optionally clicks one dialog button. It then takes the next intent that activity started, until
 * none is left.
 */
package com.telsara.boot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start (not a test: run it with `mvn -q test -Dtest=AppStart`). Robolectric, Android's
 * host here, creates FakerApp from the manifest; this starts the manifest's launcher activity by
 * the launcher intent and follows each activity that it starts, printing the log and what each
 * screen shows. The config server stand-in runs beside it on stubs/configserver's data.
 * -Dstart.answer=agree|refuse|close answers the consent dialog; -Dstart.seconds (default 12) is how
 * long the game host runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs once before the host creates the application, so FakerApp's startup requests already go
     * to the local server; port 0 lets the system pick a free port.
     */
    @BeforeClass
    public static void startConfigServer() throws Exception {
        // Sends android.util.Log output to standard output.
        ShadowLog.stream = System.out;
        HttpServer server = ConfigServer.start(0, "stubs/configserver/config-server.properties");
        Constants.configServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            System.out.println("== start " + intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Only the game host gets virtual time, start.seconds of it. Other screens idle for
            // zero, which runs just the tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(
                    activity instanceof FakerActivity ? Long.getLong("start.seconds", 12) : 0));
            System.out.println("== screen of " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            show(activity.getWindow().getDecorView());
            // May return a dialog left from an earlier activity, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                show(dialog.getWindow().getDecorView());
                String answer = System.getProperty("start.answer");
                if (answer != null) {
                    System.out.println("== answer " + answer);
                    // The answer names the button, so agree looks up the id protocol_agree; only
                    // agree, refuse and close match the dialog's controls.
                    dialog.findViewById(app.getResources().getIdentifier("protocol_" + answer, "id", app.getPackageName())).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " finished" : " still open"));
                }
            }
            // Pops the next recorded start; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Gives work on other threads half a second to log before the run ends.
        Thread.sleep(500);
    }

    /**
     * Prints the text of visible TextViews depth first, button labels included; a view that is not
     * VISIBLE is skipped along with its whole subtree.
     */
    private static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
