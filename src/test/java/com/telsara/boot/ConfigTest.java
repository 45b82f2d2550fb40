/*
 * Serves a temporary properties file through ConfigServer and points Constants.configServerUrl at
 * it before the host builds the application, so FakerApp's startup requests read this data. Tests
 * then wait for the shared static fields to change rather than calling anything themselves.
 */
package com.telsara.boot;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The switches and the native-ad interval come from the config server. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Entry zero of the switch list is skipped: s0:a,s1:b,s2:c gives open1Switch b and open2Switch
     * c, and the param line gives nativeAdTime 7.
     */
    private static final String DATA = "switch.YOUR_APP_ID=s0:a,s1:b,s2:c\nparam.sydzzxiaomi=7\n";
    private static File data;
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        data = File.createTempFile("config", ".properties");
        Files.writeString(data.toPath(), DATA);
        server = ConfigServer.start(0, data.getPath());
        Constants.configServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Puts the shared statics back so later test classes in the run do not see this server's
        // values.
        Constants.configServerUrl = "https://config.example";
        Constants.open1Switch = Constants.open2Switch = "false";
        Constants.nativeAdTime = "30";
    }

    /** Waits for the answers to the requests that FakerApp.onCreate sent when the host made it. */
    private static void awaitAnswers() throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 s, and stops once the last two values have
        // arrived; it never fails by itself, since the asserts do that.
        for (int i = 0; i < 100 && !("c".equals(Constants.open2Switch) && "7".equals(Constants.nativeAdTime)); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void startPutsEntriesOneAndTwoAndTheIntervalIntoConstants() throws Exception {
        awaitAnswers();
        assertEquals("b", Constants.open1Switch);
        assertEquals("c", Constants.open2Switch);
        assertEquals("7", Constants.nativeAdTime);
    }

    @Test
    public void errorAnswersLeaveTheValuesThatWereThere() throws Exception {
        awaitAnswers();
        Files.writeString(data.toPath(), "");
        Constants.open1Switch = Constants.open2Switch = "x";
        Constants.nativeAdTime = "9";
        // Sends the startup requests again against the emptied file; there is nothing to poll for,
        // so a fixed second is waited.
        RuntimeEnvironment.getApplication().onCreate();
        Thread.sleep(1000);
        assertEquals("x", Constants.open1Switch);
        assertEquals("x", Constants.open2Switch);
        assertEquals("9", Constants.nativeAdTime);
        // Restores the data for any test that runs after this one.
        Files.writeString(data.toPath(), DATA);
    }
}
