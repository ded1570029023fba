/*
 * Tests ServiceGenerator end to end against a loopback HTTP server. The server records each
 * request's headers and answers from a queue of scripted replies. Each test resets the generator's
 * static singleton so the next getInstance builds against the server's port. It then makes real
 * calls through services the generator creates and checks the recorded headers or the exception
 * thrown. Replies are used in order, one per request, and a request beyond the queue gets a plain
 * 200 with an empty JSON object. The default locale is saved and restored because one test changes
 * it to check Accept-Language.
 */
package ca.elvano.fccmobilecustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.elvano.fccmobilecustomer.models.ApplicationProperties;
import ca.elvano.fccmobilecustomer.services.ApplicationPropertiesService;
import ca.elvano.fccmobilecustomer.services.ServiceConstants;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * ServiceGenerator against a local HTTP server: the headers every request carries, the SSO token
 * picked up from a cookie, and a 401 turned into UnauthorizedSessionException.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceGeneratorTest {

    /** A reply the local server sends to the next request. */
    private static class Reply {
        /**
         * HTTP status passed straight to sendResponseHeaders, so a 401 here reaches the client as
         * a 401.
         */
        final int code;
        final String body;
        /**
         * Sent as a Set-Cookie header when not null; null sends no cookie at all.
         */
        final String setCookie;

        Reply(int code, String body, String setCookie) {
            this.code = code;
            this.body = body;
            this.setCookie = setCookie;
        }
    }

    /**
     * Bound to port 0 on loopback so the OS picks a free port, which setUp then reads back to
     * build BASE_URL.
     */
    private HttpServer server;
    /**
     * Filled by the test thread before a call and drained by handle on the server's thread; the
     * blocking queue makes that hand-off across threads visible.
     */
    private final BlockingQueue<Reply> replies = new LinkedBlockingQueue<>();
    /**
     * Copy-on-write so the handler thread can append while the test reads by index; entry n holds
     * the headers of the n-th request the server received.
     */
    private final List<Headers> requestHeaders = new CopyOnWriteArrayList<>();

    /**
     * Both values are restored in tearDown so later tests see the JVM as it was.
     */
    private String originalBaseUrl;
    private Locale originalLocale;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context at the root catches every path, so whatever endpoint a service calls
        // lands in handle.
        server.createContext("/", this::handle);
        server.start();

        // The singleton reads BASE_URL once, when it is built, and is never rebuilt in this JVM:
        // point it at the local server and drop any instance an earlier test built.
        originalBaseUrl = ServiceConstants.BASE_URL;
        ServiceConstants.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        clearSingleton();

        // Saved because everyRequestCarriesTheSharedHeaders changes the default locale.
        originalLocale = Locale.getDefault();
    }

    @After
    public void tearDown() throws Exception {
        // A delay of 0 closes the listener without waiting for exchanges still in progress.
        server.stop(0);
        ServiceConstants.BASE_URL = originalBaseUrl;
        // Cleared again so a later test cannot reuse an instance still pointing at this test's
        // port.
        clearSingleton();
        Locale.setDefault(originalLocale);
    }

    /**
     * Writes null into ServiceGenerator's private static field named singleton by reflection, so
     * the next getInstance builds a fresh instance; it throws NoSuchFieldException if that field
     * is renamed.
     */
    private static void clearSingleton() throws Exception {
        Field singleton = ServiceGenerator.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /**
     * Records the headers before replying, so a test can inspect them even when the reply is an
     * error.
     */
    private void handle(HttpExchange exchange) throws IOException {
        requestHeaders.add(exchange.getRequestHeaders());
        Reply reply = replies.poll();
        if (reply == null) {
            reply = new Reply(200, "{}", null);
        }
        if (reply.setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", reply.setCookie);
        }
        // The type stays application/json even for the HTML body in the 401 test, so only the
        // body's content differs between those cases.
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        // The length is sent up front; every body here is non-empty, since a length of 0 would
        // make HttpExchange switch to chunked encoding.
        exchange.sendResponseHeaders(reply.code, body.length);
        // Closing the body stream ends the exchange; without it the client would wait for the rest
        // of the response.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The token tests rely on every call within a test returning the same instance, so a token set
     * by one response is still there for the next request.
     */
    private ServiceGenerator generator() {
        return ServiceGenerator.getInstance(RuntimeEnvironment.getApplication());
    }

    private ApplicationPropertiesService service() {
        return generator().createService(ApplicationPropertiesService.class);
    }

    @Test
    public void everyRequestCarriesTheSharedHeaders() throws Exception {
        // The locale is switched between the two calls, so the expected fr then en shows the
        // language header is read per request, not fixed when the generator is built.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals(200, service().getApplicationProperties().execute().code());
        Locale.setDefault(Locale.CANADA);
        assertEquals(200, service().getApplicationProperties().execute().code());

        Headers first = requestHeaders.get(0);
        Headers second = requestHeaders.get(1);

        assertEquals("application/json", first.getFirst("Accept"));
        String xsrf = first.getFirst("X-XSRF-TOKEN");
        // The XSRF value must appear both as the header and as the cookie, and the second request
        // must carry a different value.
        assertEquals("XSRF-TOKEN=" + xsrf, first.getFirst("Cookie"));
        assertEquals("XSRF-TOKEN=" + second.getFirst("X-XSRF-TOKEN"), second.getFirst("Cookie"));
        assertNotEquals("a new XSRF token per request", xsrf, second.getFirst("X-XSRF-TOKEN"));

        assertEquals("fr", first.getFirst("Accept-Language"));
        assertEquals("en", second.getFirst("Accept-Language"));

        assertEquals("Dalvik/2.1.0 (Linux; U; Android 15) FCCMobile/59", first.getFirst("User-Agent"));
        assertFalse("no auth token before sign-in", first.containsKey("X-AUTH-TOKEN"));
    }

    @Test
    public void ssoTokenFromSetCookieIsSentAsAuthTokenOnTheNextCall() throws Exception {
        // The cookie's value abc123, with its Path and HttpOnly attributes stripped, is what the
        // next request must send as X-AUTH-TOKEN.
        replies.add(new Reply(200, "{}", "ca.elvano.ssotoken=abc123; Path=/; HttpOnly"));

        service().getApplicationProperties().execute();
        service().getMaintenanceProperties().execute();

        assertNull(requestHeaders.get(0).getFirst("X-AUTH-TOKEN"));
        assertEquals("abc123", requestHeaders.get(1).getFirst("X-AUTH-TOKEN"));

        // Signing out clears the token for the next requests.
        generator().setAuthToken(null);
        service().getApplicationProperties().execute();
        assertNull(requestHeaders.get(2).getFirst("X-AUTH-TOKEN"));
    }

    @Test
    public void unauthorizedReplyBecomesUnauthorizedSessionException() throws Exception {
        // The JSON type and message fields are expected back through getMessageType and
        // getErrorMessage.
        String lockedBody = "{\"type\":\"ACCOUNT_LOCKED\",\"message\":\"Your account is locked.\"}";

        replies.add(new Reply(401, lockedBody, null));
        try {
            service().getApplicationProperties().execute();
            fail("a 401 must fail the call");
        } catch (UnauthorizedSessionException e) {
            assertEquals("ACCOUNT_LOCKED", e.getMessageType());
            assertEquals("Your account is locked.", e.getErrorMessage());
        }

        // The screens use enqueue: the same exception reaches onFailure.
        replies.add(new Reply(401, lockedBody, null));
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        service().getApplicationProperties().enqueue(new Callback<ApplicationProperties>() {
            @Override
            public void onResponse(Call<ApplicationProperties> call, Response<ApplicationProperties> response) {
            }

            @Override
            public void onFailure(Call<ApplicationProperties> call, Throwable t) {
                failure.set(t);
            }
        });
        // onFailure runs later, on the callback path, so the test waits until the reference is set
        // before asserting.
        AppHost.idleUntil(() -> failure.get() != null);
        assertTrue(failure.get() instanceof UnauthorizedSessionException);
        assertEquals("ACCOUNT_LOCKED", ((UnauthorizedSessionException) failure.get()).getMessageType());

        // a 401 page that is not JSON is the same session error, without a type
        replies.add(new Reply(401, "<html><body>Unauthorized</body></html>", null));
        try {
            service().getApplicationProperties().execute();
            fail("a 401 must fail the call");
        } catch (UnauthorizedSessionException e) {
            assertNull(e.getMessageType());
        }
    }

    @Test
    public void aServerThatDoesNotAnswerIsGivenUpOnAfterTenSeconds() throws Exception {
        // Reads the private retrofit field by reflection; callFactory is cast to OkHttpClient, so
        // the test fails with a ClassCastException if another factory is used.
        Field retrofit = ServiceGenerator.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        OkHttpClient client = (OkHttpClient) ((Retrofit) retrofit.get(generator())).callFactory();
        assertEquals(10000, client.connectTimeoutMillis());
        assertEquals(10000, client.readTimeoutMillis());
    }
}
