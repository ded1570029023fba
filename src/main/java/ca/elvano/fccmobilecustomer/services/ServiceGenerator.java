/*
 * Builds one shared Retrofit client for the gateway and hands out API interfaces from it through
 * createService. Every request passes through HeaderInterceptor, which adds JSON, language, XSRF
 * and user-agent headers plus the auth token. On the way back it picks up a refreshed SSO token
 * from Set-Cookie headers and turns a 401 into UnauthorizedSessionException. A custom Gson
 * deserializer reads the JSON "type" field to choose the subtype of MobileAuthenticationResponse.
 * The token lives in the one interceptor, so setting or refreshing it affects every service
 * created from the instance.
 */
package ca.elvano.fccmobilecustomer.services;

import android.content.Context;
import android.util.Log;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.AuthenticationResult;
import ca.elvano.fccmobilecustomer.models.MobileAuthenticationResponse;
import ca.elvano.fccmobilecustomer.models.MultiFactorChallenge;

import com.google.common.base.Strings;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private Retrofit.Builder retrofitBuilder;
    private OkHttpClient.Builder httpClientBuilder;
    /**
     * Built once in the constructor; later changes to retrofitBuilder or httpClientBuilder do not
     * reach this instance.
     */
    private Retrofit retrofit;
    private static ServiceGenerator singleton;
    private HeaderInterceptor headerInterceptor;
    private HttpLoggingInterceptor loggingInterceptor;

    /**
     * Compared as a substring of the lower-cased header name, so "Set-Cookie" and "set-cookie"
     * both match.
     */
    private final String FCC_SSO_HEADER_TOKEN = "set-cookie";
    /**
     * Cookie name whose value replaces the auth token.
     */
    private final String FCC_COOKIE_TOKEN_KEY = "ca.elvano.ssotoken";

    private static final String TAG = ServiceGenerator.class.getName();

    /**
     * Creates the instance on the first call and returns it afterwards; the context given on later
     * calls is ignored.
     */
    public static ServiceGenerator getInstance(Context context) {
        if (singleton == null)
            singleton = new ServiceGenerator(context);

        return singleton;
    }

    private ServiceGenerator(Context context) {
        // BASE_URL is read here, so changing ServiceConstants.BASE_URL after the first getInstance
        // call has no effect on this client.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(ServiceConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(
                    new GsonBuilder()
                        .registerTypeAdapter(MobileAuthenticationResponse.class, new JsonDeserializer<MobileAuthenticationResponse>() {
                            @Override
                            public MobileAuthenticationResponse deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                JsonObject object = jsonElement.getAsJsonObject();

                                // The body must be a JSON object with a "type" field. Only the
                                // exact string MFA_REQUIRED gives a MultiFactorChallenge; any
                                // other value gives an AuthenticationResult. Deserializing into
                                // the concrete class uses Gson's reflective adapter rather than
                                // re-entering this one.
                                if("MFA_REQUIRED".equals(object.get("type").getAsString()))
                                    return context.deserialize(jsonElement, MultiFactorChallenge.class);
                                else
                                    return context.deserialize(jsonElement, AuthenticationResult.class);
                            }
                        }).create())
                );

        headerInterceptor =  new HeaderInterceptor();
        loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Connect and read each time out after 10 seconds.
        httpClientBuilder = new OkHttpClient.Builder().connectTimeout(10000L, TimeUnit.MILLISECONDS).readTimeout(10000L, TimeUnit.MILLISECONDS);

        // Application interceptors run in the order added. The header interceptor amends the
        // request before the logging one sees it. On the way back, the logging interceptor sees
        // the response before the 401 check.
        httpClientBuilder.addInterceptor(headerInterceptor);
        httpClientBuilder.addInterceptor(loggingInterceptor);
        // The client is built here, so interceptors or SSL settings added to httpClientBuilder
        // afterwards are not used.
        retrofitBuilder.client(httpClientBuilder.build());

        retrofit = retrofitBuilder.build();
    }

    /**
     * Takes effect from the next request, for every service made by this generator.
     */
    public void setAuthToken(String authToken) {
        headerInterceptor.setAuthToken(authToken);
    }

    private class HeaderInterceptor implements Interceptor {
        /**
         * While null, no X-AUTH-TOKEN header is sent. Replaced by setAuthToken or by a token found
         * in a response cookie.
         */
        private String authToken;

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request original = chain.request();

            // Maps any language code containing "fr" to fr and everything else to en; for example
            // "fr" gives fr and "es" gives en.
            String lang = Locale.getDefault().getLanguage();
            if (lang.contains("fr")) {
                lang = "fr";
            } else {
                lang = "en";
            }

            // The same value goes into the X-XSRF-TOKEN header and the XSRF-TOKEN cookie so the
            // two match, and a new one is made for each request.
            final UUID uuid = UUID.randomUUID();

            // header() replaces any existing header of that name, so a Cookie or Accept header set
            // by a caller is overwritten.
            Request.Builder builder = original.newBuilder()
                    .header("Accept", "application/json")
                    .header("X-XSRF-TOKEN", uuid.toString())
                    .header("Accept-Language", lang)
                    .header("Cookie", "XSRF-TOKEN=" + uuid.toString())
                    .header("User-Agent", getCustomUserAgent());

            if(authToken != null)
                builder = builder.header("X-AUTH-TOKEN", authToken);
            Request request;
            if (builder instanceof Request.Builder) {
                request = OkHttp3Instrumentation.build(builder);
            } else {
                request = builder.build();
            }
            Response response = null;
            try {
                response = chain.proceed(request);
            } catch (Exception ex) {
                throw ex;
            }

            // pick up a refreshed SSO token from any set-cookie header
            String fccSso = null;
            Headers headers = response.headers();
            // Checks every header, so if several Set-Cookie headers carry the token, the last one
            // wins. A header without the token, or with an empty value, leaves the current token
            // in place.
            for (int i = 0, size = headers.size(); i < size; i++) {
                if (headers.name(i).toLowerCase().contains(FCC_SSO_HEADER_TOKEN)) {
                    fccSso = parseSsoToken(headers.value(i));
                    if (!Strings.isNullOrEmpty(fccSso))
                        setAuthToken(fccSso);
                }
            }

            // The token refresh above has already happened even when the status is 401. Because
            // UnauthorizedSessionException extends IOException, Retrofit reports it as a call
            // failure: onFailure for enqueue, or a throw from execute.
            boolean isUnAuthorized = response.code() == HttpURLConnection.HTTP_UNAUTHORIZED;
            if (isUnAuthorized) {
                // get the error message from response if there is one
                AuthMessage authMessage = parseAuthMessageIfPresent(response.body().string());
                throw new UnauthorizedSessionException(authMessage.getType(), authMessage.getMessage());

            } else {
                return response;
            }
        }

        /**
         * Returns the ca.elvano.ssotoken value from one Set-Cookie value, or null when absent.
         * Example: "ca.elvano.ssotoken=abc; Path=/" gives "abc". Segments after ";" keep their
         * leading space, so only the first pair can match. A value containing "=" is cut at its
         * first "=".
         */
        private String parseSsoToken(String value) {
            String[] values = value.split(";");
            for (String c : values) {
                String[] kv = c.split("=");
                if (kv != null && kv.length > 1 && kv[0].equals(FCC_COOKIE_TOKEN_KEY)) {
                    if (kv[1] != null) {
                        return kv[1];
                    }
                }
            }
            return null;
        }
    }

    /**
     * Each call makes a new proxy on the shared Retrofit, so all services share the client, the
     * interceptor and its token.
     */
    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    private String getCustomUserAgent() {
        // The platform's http.agent property followed by " FCCMobile/59".
        return System.getProperty("http.agent").concat(" FCCMobile/").concat(String.valueOf(59));
    }

    /**
     * Parse message and type if exist
     * @param err response body
     * @return AuthMessage
     */
    private AuthMessage parseAuthMessageIfPresent(String err) {
        AuthMessage res = new AuthMessage();
        JsonParser jp = new JsonParser();
        JsonElement element;
        // A body that is not JSON, such as an HTML error page, gives no message and no type.
        try {
            element = jp.parse(err);
        } catch (JsonParseException e) {
            return res;
        }

        // A JSON array or bare value also leaves both fields null.
        if (element.isJsonObject()) {

            JsonElement msgValue = element.getAsJsonObject().get("message");
            // Objects and arrays are skipped; numbers and booleans are read as their string form.
            if (msgValue != null && msgValue.isJsonPrimitive()) {
                res.setMessage(msgValue.getAsString());
            }
            JsonElement typeValue = element.getAsJsonObject().get("type");
            if (typeValue != null && typeValue.isJsonPrimitive()) {
                res.setType(typeValue.getAsString());
            }
        }

        return res;
    }

    /**
     * Fields stay null when the body lacks them.
     */
    private class AuthMessage {
        String message;

        String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private void setSSLSocketFactoryWithHostNameVerificationEnabled(Context context){
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = null;

        try {
            tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            SSLContext sslContext = getSSLConfig(context, tmf);

            // Use the trust manager backed by the bundled CAs
            final TrustManager[] trustManagers = tmf.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            X509TrustManager trustManager = (X509TrustManager)trustManagers[0];

            // Create an ssl socket factory with that trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);

        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            Log.e(TAG, "Error configuring SSL context", e);
        }
    }

    private void setSSLSocketFactoryWithHostNameVerificationDisabled(Context context){

        // Create a trust manager that does not validate certificate chains
        final TrustManager[] trustAllCerts = new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, null);

            X509TrustManager trustManager = (X509TrustManager) trustAllCerts[0];

            // Create an ssl socket factory with our X509
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager);

        } catch (NoSuchAlgorithmException | KeyManagementException e){
            Log.e(TAG, "Error configuring SSL context", e);
        }
    }

    private SSLContext getSSLConfig(Context context, TrustManagerFactory tmf)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException
    {

        // Loading CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        Certificate t2Cert = getCertificate(cf, context, R.raw.t2);
        Certificate t3Cert = getCertificate(cf, context, R.raw.t3);
        Certificate txCert = getCertificate(cf, context, R.raw.tx);

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        keyStore.setCertificateEntry("t2ca", t2Cert);
        keyStore.setCertificateEntry("t3ca", t3Cert);
        keyStore.setCertificateEntry("txca", txCert);

        // Create a TrustManager that trusts the CAs in our KeyStore
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }

    private Certificate getCertificate(CertificateFactory cf, Context context, int resource){

        InputStream cert = null;
        try {
            cert = context.getResources().openRawResource(resource);

            return cf.generateCertificate(cert);

        } catch (CertificateException e) {
            Log.e(TAG, "Error reading certificate", e);
            throw new RuntimeException(e);

        } finally {
            try {
                cert.close();

            } catch (IOException e) {
                Log.e(TAG, "Error closing certificate stream", e);
            }
        }
    }
}
