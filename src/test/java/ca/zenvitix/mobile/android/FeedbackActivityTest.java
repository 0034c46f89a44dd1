/*
 * Robolectric tests of FeedbackActivity against one FeedbackServer shared by the whole class, with
 * the API URL and user agent supplied through system properties before any activity runs. Each
 * test opens Feedback from MainActivity's drawer, types into the two fields and taps Submit. It
 * then waits for the answering toast and checks what the server received, the last select_content
 * analytics event, whether the activity finished, and the draft a reopened screen shows. The
 * server is static and its received list is cleared before each test. The test that takes the port
 * away must restart the server on the same port, because the API keeps the first URL it read.
 */
package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import feedback.FeedbackServer;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * The server is expected to record this exact string as the user agent, so it must travel from
     * the http.agent property into the request header.
     */
    private static final String AGENT = "Dalvik/2.1.0 (Linux; U; Android 15)";
    /**
     * Static so that every test talks to the same instance; its received list carries over between
     * tests unless clear() empties it.
     */
    private static final FeedbackServer server = new FeedbackServer();
    /**
     * Kept so the server can be started again on the very port the API already points to, after a
     * test has stopped it.
     */
    private static int port;

    /** LambdaAPI reads its base URL once, so one server serves the whole class, on one port. */
    @BeforeClass
    public static void startServer() throws IOException {
        server.start(0);
        // Parsed from the URL because that URL, with this port, is what the API holds for the rest
        // of the class.
        port = URI.create(server.url()).getPort();
        System.setProperty("lambda.api.url", server.url());
        System.setProperty("http.agent", AGENT); // as a device's runtime sets it
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Robolectric's JVM does not call itself Dalvik, so Retrofit would take its plain-JVM platform and call
     * back on OkHttp's threads, where a device calls back on the main looper. Retrofit picks its platform
     * once, when the first Retrofit is built: one is built here under the device's VM name (after OkHttp
     * has settled its own platform as the JVM's, as it does under Robolectric).
     */
    private static boolean onDevicePlatform;

    @Before
    public void clear() {
        // The static flag keeps this to the first test; it is set only after the build returns, so
        // a throwing build is tried again by the next test.
        if (!onDevicePlatform) {
            // Created before the VM name changes, so OkHttp still sees the plain JVM when it picks
            // its platform.
            OkHttpClient client = new OkHttpClient();
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                new Retrofit.Builder().baseUrl(server.url()).client(client).build();
            } finally {
                // Restored in finally, so the rest of the run never sees the borrowed VM name,
                // even if build throws.
                System.setProperty("java.vm.name", vm);
            }
            onDevicePlatform = true;
        }
        // The server and the logged events are shared across tests, so each test starts from empty
        // lists.
        server.clearReceived();
        FirebaseAnalytics.clearLoggedEvents();
    }

    /** Opens Feedback from the main activity's drawer, as the user does. */
    private static ActivityController<FeedbackActivity> openFromDrawer() {
        // Host.start clears the process statics and waits for the first-run install, so the drawer
        // and its menu are ready.
        MainActivity main = Host.start(null).get();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.page_feedback, 0);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FeedbackActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 2 is the one under which MainActivity reads a returned page id (see
        // NavigationTest).
        assertEquals(2, started.requestCode);
        // Built from the very intent MainActivity started, then taken through create, start and
        // resume.
        return Robolectric.buildActivity(FeedbackActivity.class, started.intent).setup();
    }

    private static void type(FeedbackActivity activity, String email, String message) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.message)).setText(message);
    }

    private static String field(FeedbackActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps Submit and waits for the toast that answers it (the HTTP round trip ends on the main looper). */
    private static String submit(FeedbackActivity activity) {
        // The count before the tap; the loop below ends only when it rises, or after 30 seconds.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).clickMenuItem(R.id.submit);
        for (long end = System.currentTimeMillis() + 30_000;
                ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end; ) {
            Host.settle();
        }
        // One more settle runs whatever the response posted after its toast, such as finishing the
        // activity.
        Host.settle();
        // If no new toast came in time, this is the older toast's text, and the caller's
        // assertEquals fails on it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Leaves the screen and opens it again, as after the system ends it. */
    private static FeedbackActivity reopen(ActivityController<FeedbackActivity> controller) {
        controller.pause().stop().destroy();
        // Built without an intent or saved state, so any draft it shows must come from storage
        // written while the old one stopped.
        return Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    private static String lastSelectContent() {
        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        // Walks from the newest event back, so the latest select_content wins, giving for example
        // "send_feedback OK"; returns null when there is none.
        for (int i = events.size() - 1; i >= 0; i--) {
            FirebaseAnalytics.LoggedEvent event = events.get(i);
            if (event.name.equals("select_content")) {
                return event.params.getString("content_type") + " " + event.params.getString("item_id");
            }
        }
        return null;
    }

    @Test
    public void blankMessageIsRefusedAndAMessageReachesTheServer() {
        ActivityController<FeedbackActivity> controller = openFromDrawer();
        FeedbackActivity activity = controller.get();

        // A message of only spaces and a newline must be refused on the device: no request, and
        // the screen stays open.
        type(activity, "rider@example.com", "  \n ");
        assertEquals(activity.getString(R.string.bad_message), submit(activity));
        assertTrue(server.getReceived().isEmpty());
        assertFalse(activity.isFinishing());

        // The padding around the text is trimmed before sending, as the server's copy shows.
        type(activity, "rider@example.com", " The 14 was late. ");
        assertEquals(activity.getString(R.string.feedback_okay), submit(activity));
        List<FeedbackServer.Feedback> received = server.getReceived();
        assertEquals(1, received.size());
        assertEquals("rider@example.com", received.get(0).email);
        assertEquals("The 14 was late.", received.get(0).message);
        assertEquals(AGENT, received.get(0).userAgent);
        assertEquals("3.1.51", received.get(0).version);
        assertTrue(activity.isFinishing());
        assertEquals("send_feedback OK", lastSelectContent());

        // The sent message leaves no draft; the email stays for next time.
        FeedbackActivity next = reopen(controller);
        assertEquals("", field(next, R.id.message));
        assertEquals("rider@example.com", field(next, R.id.email));
    }

    @Test
    public void serverErrorKeepsTheDraftAndNoConnectionSaysSo() throws IOException {
        // The feedback server is down for maintenance: in its place the port answers every request with 503.
        server.stop();
        // Binds the same loopback port the stopped server had, so the API's fixed URL now reaches
        // this server instead.
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        down.createContext("/", exchange -> {
            // Every path gets a 503 with a JSON error body; the headers carry the body's exact
            // length before it is written.
            byte[] body = "{\"errorType\":\"Unavailable\",\"errorMessage\":\"Try later\"}".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        down.start();
        try {
            ActivityController<FeedbackActivity> controller = openFromDrawer();
            FeedbackActivity activity = controller.get();
            type(activity, "rider@example.com", "Stop 50001 has no shelter.");
            // An HTTP error answer gives feedback_failed, keeps the screen open and leaves the
            // message as typed.
            assertEquals(activity.getString(R.string.feedback_failed), submit(activity));
            assertFalse(activity.isFinishing());
            assertEquals("Stop 50001 has no shelter.", field(activity, R.id.message));
            assertEquals("send_feedback FAIL", lastSelectContent());

            // With nothing listening on the port, the request cannot connect at all, which the app
            // reports with the separate feedback_exception text.
            down.stop(0);
            assertEquals(activity.getString(R.string.feedback_exception), submit(activity));
            assertFalse(activity.isFinishing());

            // Neither failure cleared the draft, so both fields come back after the screen is
            // rebuilt.
            FeedbackActivity next = reopen(controller);
            assertEquals("Stop 50001 has no shelter.", field(next, R.id.message));
            assertEquals("rider@example.com", field(next, R.id.email));
        } finally {
            // The finally block stops the 503 server again and restarts the feedback server on the
            // saved port, so later tests still reach their server even when an assertion here
            // fails.
            down.stop(0);
            server.start(port);
        }
        // Received stays empty because neither submit reached the feedback server.
        assertTrue(server.getReceived().isEmpty());
    }

    @Test
    public void upReturnsToTheMainActivityAndTheDraftIsSavedOnPause() {
        ActivityController<FeedbackActivity> controller = openFromDrawer();
        FeedbackActivity activity = controller.get();
        type(activity, "rider@example.com", "Half written");

        // Up goes back to the main activity below (navigateUpTo the parent) and leaves this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up alone must finish the screen, with no submit.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());

        // Nothing was sent, so the half-written message is still the draft when the screen opens
        // again.
        FeedbackActivity next = reopen(controller);
        assertEquals("Half written", field(next, R.id.message));
        assertEquals("rider@example.com", field(next, R.id.email));
    }
}
