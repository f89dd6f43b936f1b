/*
 * Gives each Robolectric test a freshly started server on a free port, points the app's base URL
 * at it, and clears the app-wide state a real process would lose between runs. Requests are
 * tracked two ways: a Volley request-event listener counts queued against finished requests, and
 * httpCallRunning looks for OkHttp calls in flight; answered combines both. idleUntil pumps the
 * main looper until a condition holds. idleUntilAnswered, startActivity and logIn build on it, so
 * tests call them after a click that sends a request. stopServer drains outstanding replies before
 * stopping the server and the threads the app started.
 */
package com.dalsavio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.androidnetworking.common.ANRequest;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.UserCache;
import com.norvalia.model.UserSession;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import server.Server;

/**
 * Base of the tests that run the app against the server replacement: each test gets a fresh
 * server (seeded from stubs/server/seed.txt) on a free port, the base-URL property pointing at it,
 * and no logged-in session. After a click that sends a request, call idleUntil(condition) or
 * idleUntilAnswered().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Started anew in startServer for each test and stopped in stopServer; subclasses record data
     * through it.
     */
    protected Server server;
    /**
     * The default handler in place before the test, put back after it.
     */
    private Thread.UncaughtExceptionHandler crashHandler;
    /** The app's requests (its Volley queue) sent and not yet answered. */
    private static final AtomicInteger unanswered = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back through server.port().
        server = Server.start(0);
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/WSA/");
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // These statics outlive a test in Robolectric's shared JVM, so each test starts with no
        // cached user, services or news text.
        UserCache.data = null;
        AppGlobals.serviceList = null;
        BaseActivity.NewsText = "";
        // Android creates the manifest's providers when the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Every device has an Android id; the emulated one has none until it is given one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Each app process has its own LocalBroadcastManager; Robolectric keeps the singleton, with
        // the receivers of earlier tests' screens and their application, from test to test.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // Clearing the field makes the next getInstance build a fresh manager for this test's
        // application.
        broadcasts.set(null, null);
        // So has its FileProvider's cache of roots, which would keep the first test's storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A device has its external storage mounted; Robolectric mounts none, and the app would save
        // its images (receipts, QR codes, operator logos) to the host's /data. Robolectric's
        // temporary folder serves as the storage, its public folders (DCIM) inside it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reset before the listener is added, so a count left over from an earlier test cannot
        // hold answered false.
        unanswered.set(0);
        // Queued and finished events pair up per request, so the count returns to zero once every
        // request has finished, whether answered or failed.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                unanswered.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                unanswered.decrementAndGet();
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        // The replies still on their way are handled in this test, as in its process; later they
        // would reach the next test's main looper, or fail there once the server is gone.
        do {
            // Each pass waits for all requests, then runs the looper so their callbacks run; a
            // callback that sends another request makes answered false and the loop repeats.
            idleUntil(ServerTestBase::answered);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!answered());
        // Closes any progress dialog still open so none is left showing into the next test.
        BasePage.dismissProgressDialog();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // Cleared so the next test's startServer sets it for its own port.
        System.clearProperty(UserSession.BASE_URL_PROPERTY);
        server.stop();
        // The process ends with the test: so do the threads of the queue and of Picasso, whose
        // singleton would otherwise keep the first test's application.
        AppController.getInstance().getRequestQueue().stop();
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        Picasso used = (Picasso) picasso.get(null);
        picasso.set(null, null);
        if (used != null) {
            used.shutdown();
        }
    }

    /** Points the app at a server that answers every request with an empty reply; stop it at the end. */
    protected static HttpServer emptyReplies() throws IOException {
        return replies("");
    }

    /** Points the app at a server that answers every request with this reply; stop it at the end. */
    protected static HttpServer replies(String reply) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        HttpServer answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answering.createContext("/", exchange -> {
            // For com.sun.net.httpserver, -1 means no body and 0 means a chunked body of unknown
            // length, so an empty reply uses -1 and others declare their exact byte count.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        answering.start();
        // The app's next requests go to this server until the property is set again.
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:" + answering.getAddress().getPort() + "/WSA/");
        return answering;
    }

    /** Whether every request the app has sent (Volley's and OkHttp's) is answered. */
    private static boolean answered() {
        return unanswered.get() == 0 && !httpCallRunning();
    }

    /** Whether a request of Fast Android Networking's stand-in (an OkHttp call) is on its way. */
    private static boolean httpCallRunning() {
        // The stand-in's shared client counts its calls from their start to their callback's end.
        try {
            // Reads the shared OkHttp client from a private static field; a missing field fails
            // the test with AssertionError instead of treating requests as answered.
            Field shared = ANRequest.class.getDeclaredField("defaultClient");
            shared.setAccessible(true);
            OkHttpClient client = (OkHttpClient) shared.get(null);
            // A client not yet created has sent nothing.
            if (client != null && client.dispatcher().runningCallsCount() > 0) {
                return true;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // A screen's own client: while OkHttp's thread runs a call, it takes the call's address as its name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // OkHttp threads carry another name when not running a call, so only busy ones match
            // the prefix.
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for at most 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers the replies network threads have posted before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met in the last pass
            // still returns.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            // The short sleep gives network threads time to answer and post to the main looper.
            Thread.sleep(10);
        }
    }

    /**
     * Logs in through LoginActivity (a seeded member without OTP, e.g. 9000000003 / ret123) and
     * returns the HomePage it opens, created and resumed.
     */
    protected static HomePage logIn(String userId, String password) throws InterruptedException {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn).performClick();
        // A one-element array lets the lambda store the intent it polls for.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        HomePage home = startActivity(HomePage.class, started[0]);
        // HomePage asks for its permissions on create, which Robolectric records as a started
        // activity; it is dropped so that the next started activity is the one a test expects.
        Intent request = shadowOf(home).peekNextStartedActivity();
        // Only a permission request is dropped; any other intent stays for the test to read.
        if (request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            shadowOf(home).getNextStartedActivity();
        }
        return home;
    }

    /**
     * Runs the main looper until every request the app has sent is answered and no progress dialog
     * shows. A closed progress dialog alone doesn't tell that a screen's reply is in: some requests
     * show none, and any reply closes whichever progress dialog shows last.
     */
    protected static void idleUntilAnswered() throws InterruptedException {
        idleUntil(() -> !BasePage.isProgressShowing() && answered());
    }

    /** Creates and resumes the activity an intent starts, and lets its first requests finish. */
    protected static <T extends Activity> T startActivity(Class<T> type, Intent intent) throws InterruptedException {
        // A null intent fails here with an assertion rather than inside buildActivity.
        assertNotNull(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The screen sends its first requests during setup; waiting here lets tests read their
        // results at once.
        idleUntilAnswered();
        return controller.get();
    }
}
