/*
 * Gives every test a fresh stub server on a free port, loaded from the data.json resource, and
 * points the app's preferences at it. The server is stopped after each test. Main-thread work runs
 * only when the looper is idled, so helpers click and then idle it. waitFor keeps idling while
 * Volley's threads talk to the server. start builds a screen directly, while next builds it from
 * the intent the previous screen fired, so navigation is checked in order.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the tests: the stub server on a free port, the app pointed at it, and helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through port().
        server = new StubServer(0, Paths.get("src/test/resources/data.json"));
        server.start();
        // Assigned here because no screen's onCreate has run yet, and putShared needs the field.
        App_Helper.preferences = RuntimeEnvironment.getApplication().getSharedPreferences("teer", 0);
        // App_Splash keeps a stored server URL, so every screen in the test talks to this stub.
        App_Helper.putShared(App_Helper.SERVER_URL, "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Stores what logging in and App_Splash store for user 1 (balance 500). */
    void logIn() {
        String[][] prefs = {{"Logged", "true"}, {"userID", "1"}, {"password", "secret1"}, {"Username", "asha"},
                {"Phone", "9000000001"}, {"Balance", "500"}, {"minBidAmount", "5"}, {"housingboxes", "10"}, {"endingboxes", "10"}};
        for (String[] pref : prefs) App_Helper.putShared(pref[0], pref[1]);
        // The banner image is served by the stub as well, so BannerAdapter's load stays local.
        App_Helper.putShared("banners", "[{\"image\":\"http://127.0.0.1:" + server.port() + "/b1.png\",\"link\":\"https://example.com\"}]");
    }

    /** Logs user 1 in and loads the server's data through App_Splash, which opens App_Home. */
    App_Home loadData() throws InterruptedException {
        logIn();
        start(App_Splash.class);
        return next(App_Home.class);
    }

    /** Calls a page of the stub server directly, as another user or the admin would. */
    String call(String page) throws IOException {
        // Reads the whole body as UTF-8, and try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(App_Helper.getShared(App_Helper.SERVER_URL) + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until done holds, waiting for the server's answers; bounded. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checking before the first idle returns at once when the condition already holds.
        // Otherwise there are at most 500 rounds of 10 ms sleep, about five seconds plus idling,
        // before the test fails with "timed out".
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue("timed out", ok);
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Waits for the next intent that started an activity, passing over permission requests. */
    static Intent nextIntent() throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda keep the last intent it read. Each call pops one
        // started intent, so intents whose action ends in REQUEST_PERMISSIONS are consumed and
        // skipped.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !String.valueOf(intent[0].getAction()).endsWith("REQUEST_PERMISSIONS"));
        return intent[0];
    }

    /** Waits for the next screen that was started and asserts its class. */
    static Intent opened(Class<?> cls) throws InterruptedException {
        Intent intent = nextIntent();
        // The class is compared by name, since the intent names the screen only through its
        // component.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next screen that was started, asserts its class and starts it. */
    static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // Building from the fired intent hands its extras to the new screen.
        return Robolectric.buildActivity(cls, opened(cls)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // Idling after the click runs what the click posted to the main thread, but not answers
        // still on Volley's threads; those need waitFor.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    JsonObject user(int index) {
        // Reads the stub server's live data, so tests see what requests have written.
        return server.data.getAsJsonArray("users").get(index).getAsJsonObject();
    }

    static AlertDialog alert() {
        // The dialog shown last, cast to the AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String alertMessage() {
        return text(alert().getWindow().getDecorView(), android.R.id.message);
    }

    /** Advances the main looper by one second, so that the screens' one-second timers run. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
