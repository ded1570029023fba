package ca.elvano.fccmobilecustomer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ca.elvano.fccmobilecustomer.services.ServiceConstants;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;

/**
 * Host side of the start command and the tests: runs the backend stand-in, points the app's
 * ServiceConstants.BASE_URL at it, and gives the app what a device gives it: the http.agent
 * property and Retrofit's main-thread callbacks.
 */
public final class AppHost {

    private static BackendStub backend;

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
}
