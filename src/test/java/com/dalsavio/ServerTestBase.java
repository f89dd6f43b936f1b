package com.dalsavio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.UserCache;
import com.norvalia.model.UserSession;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Base of the tests that run the app against the server replacement: each test gets a fresh
 * server (seeded from stubs/server/seed.txt) on a free port, the base-URL property pointing at it,
 * and no logged-in session. After a click that sends a request, call idleUntil(condition).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected Server server;
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(UserSession.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.port() + "/WSA/");
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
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
        broadcasts.set(null, null);
    }

    @After
    public void stopServer() {
        BasePage.dismissProgressDialog();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        System.clearProperty(UserSession.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), for at most 10 s. */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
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
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        HomePage home = startActivity(HomePage.class, started[0]);
        // HomePage asks for its permissions on create, which Robolectric records as a started
        // activity; it is dropped so that the next started activity is the one a test expects.
        Intent request = shadowOf(home).peekNextStartedActivity();
        if (request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            shadowOf(home).getNextStartedActivity();
        }
        return home;
    }

    /** Creates and resumes the activity an intent starts, and lets its first requests finish. */
    protected static <T extends Activity> T startActivity(Class<T> type, Intent intent) throws InterruptedException {
        assertNotNull(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idleUntil(() -> !BasePage.isProgressShowing());
        return controller.get();
    }
}
