package ca.elvano.fccmobilecustomer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.services.ServiceConstants;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Host side of the start command and the tests: runs the backend stand-in, points the app's
 * ServiceConstants.BASE_URL at it, and gives the app what a device gives it: the http.agent
 * property and Retrofit's main-thread callbacks.
 */
public final class AppHost {

    private static BackendStub backend;
    private static ActivityController<? extends Activity> lastScreen;

    private AppHost() { }

    /** Starts the stand-in (once), fresh from its seed, with a new ServiceGenerator pointed at it. */
    public static BackendStub start() throws Exception {
        if (backend == null) {
            backend = new BackendStub();
        }
        backend.reset();
        ServiceConstants.BASE_URL = backend.url();
        Field singleton = ServiceGenerator.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        // Retrofit calls back on the main thread only where java.vm.name is "Dalvik", as on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        return backend;
    }

    /** Runs the main looper, as a device does while replies come in, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper, moving its clock on in small steps as a device's would, until no call
     * is in flight and nothing is due on the main thread (10 s at most).
     */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = runningCalls() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    private static int runningCalls() throws Exception {
        Field singleton = ServiceGenerator.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Object generator = singleton.get(null);
        if (generator == null) {
            return 0;
        }
        Field retrofit = ServiceGenerator.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        return ((OkHttpClient) ((Retrofit) retrofit.get(generator)).callFactory()).dispatcher().runningCallsCount();
    }

    /** Opens the launcher screen and waits for its calls. */
    public static ActivityHome home() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        settle();
        return home;
    }

    /** The screen the activity started last, created and resumed as the system would; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        lastScreen = controller;
        settle();
        return controller.get();
    }

    /** The controller of the screen next() opened last, to take it through the system's lifecycle. */
    public static ActivityController<? extends Activity> lastScreen() {
        return lastScreen;
    }

    /** Types into the sign-in tab of the launcher and taps Sign in; returns the screen it leads to. */
    public static <T extends Activity> T signIn(ActivityHome home, String email, String password) throws Exception {
        ((EditText) home.findViewById(R.id.fragment_signin_email_textView)).setText(email);
        ((EditText) home.findViewById(R.id.fragment_signin_password_textView)).setText(password);
        home.findViewById(R.id.fragment_signin_button_login).performClick();
        settle();
        return next(home);
    }

    /** Signs in from the launcher as a seed user whose sign-in leads straight to the signed-in tabs. */
    public static ActivityAuthenticatedTab signedIn() throws Exception {
        start();
        return signIn(home(), "dana@farm.example", "Harvest2024!");
    }

    /** The expired-session toast has shown and the screen restarted the launcher in a fresh task. */
    public static void assertSessionEnded(Activity activity) throws Exception {
        String expired = activity.getString(R.string.error_session_expired);
        idleUntil(() -> ShadowToast.showedToast(expired));
        assertEquals(expired, ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
