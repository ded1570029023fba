/*
 * Serves the app's HTTP calls from an in-memory copy of seed.json. handle first turns each
 * exchange into a route string: the method plus the path, with the query kept only for
 * api/authenticate. It closes the connection without a reply when the route or body matches a drop
 * text. Otherwise it looks up the signed-in user by the X-AUTH-TOKEN header and answers 401 for a
 * non-public route with no session, 500 for a failing text, or else hands the call to answer.
 * answer tries the loan-path, phone and province handlers, then switches on the exact route. The
 * GraphQL fetchers read the same data map and the user field that each request sets. handle,
 * reset, fail, drop and put all hold the instance lock, so requests and test setup never change
 * the state at the same time.
 */
package ca.elvano.fccmobilecustomer.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.schema.DataFetcher;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

/**
 * Backend stand-in (not the bank's server): a small HTTP server on 127.0.0.1 that answers the calls
 * the app makes (REST, and GraphQL through graphql-java over backend.graphqls) from the seed file
 * seed.json. What the app changes is kept in memory and shows on the next read. Sign-in is a plain
 * stand-in: the seed's users and passwords, a token sent back in the ca.elvano.ssotoken cookie and
 * then checked as X-AUTH-TOKEN; every one-time code it "sends" is the seed's oneTimeCode.
 */
public class BackendStub {

    private static final Gson GSON = new Gson();
    private static final Pattern LOAN_PATH = Pattern.compile("api/(disbursements|loan)/([^/]+)/(validate|disburse|nickname)");

    private final HttpServer server;
    private final GraphQL graphQL;
    private Map<String, Object> data;
    private final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> challenges = new HashMap<>();
    private Map<String, Object> user;
    private final List<String> failing = new ArrayList<>();
    private final List<String> dropping = new ArrayList<>();

    public BackendStub() throws IOException {
        reset();
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(new InputStreamReader(resource("backend.graphqls"), StandardCharsets.UTF_8)),
                RuntimeWiring.newRuntimeWiring().type("Query", query -> query
                        .dataFetcher("customer", env -> customer(env.getArgument("businessPartnerNumber")))
                        .dataFetcher("creditStructure", env -> loan(env.getArgument("loanNumber")))
                        .dataFetcher("transactions", (DataFetcher<Object>) env -> transactions(env.getArgument("loanNumber"),
                                Integer.parseInt(env.getArgument("limit")), Integer.parseInt(env.getArgument("start"))))
                        .dataFetcher("disbursements", env -> map(loan(env.getArgument("loanNumber"))).get("disbursements"))
                        .dataFetcher("rss", env -> data.get("news"))).build())).build();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's ServiceConstants.BASE_URL is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts again from the seed, forgetting every change and session. */
    public synchronized void reset() {
        data = GSON.fromJson(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() { }.getType());
        sessions.clear();
        challenges.clear();
        failing.clear();
        dropping.clear();
    }

    /** From now on (until reset), calls whose route or body contains the text fail with a server error (500). */
    public synchronized void fail(String text) {
        failing.add(text);
    }

    /** From now on (until reset), calls whose route or body contains the text get no reply: the connection closes, as when the network fails. */
    public synchronized void drop(String text) {
        dropping.add(text);
    }

    /** Replaces a top-level entry of the seed (e.g. "properties") with the given JSON; null removes it. */
    public synchronized void put(String key, String json) {
        data.put(key, GSON.fromJson(json, Object.class));
    }

    private static InputStream resource(String name) {
        return BackendStub.class.getResourceAsStream("/" + name);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        String route = exchange.getRequestMethod() + " " + path + (query != null && path.equals("api/authenticate") ? "?" + query : "");
        Map<String, Object> body;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            body = text.startsWith("{") ? GSON.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType()) : new HashMap<>();
            body.put("_raw", text);
        }
        if (matches(dropping, route, body)) {
            exchange.close();
            return;
        }
        user = sessions.get(exchange.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
        Reply reply;
        if (user == null && !isPublic(route)) {
            reply = new Reply(401, error("SESSION_EXPIRED", "Your session has expired. Please sign in again."));
        } else if (matches(failing, route, body)) {
            reply = new Reply(500, error("SERVER_ERROR", "The service failed."));
        } else {
            reply = answer(route, path, body);
        }
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "ca.elvano.ssotoken=" + reply.cookie + "; Path=/; HttpOnly");
        }
        byte[] out = reply.body == null ? new byte[0] : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean matches(List<String> texts, String route, Map<String, Object> body) {
        return texts.stream().anyMatch(text -> route.contains(text) || body.get("_raw").toString().contains(text));
    }

    private static boolean isPublic(String route) {
        return route.startsWith("POST api/authenticate") || route.startsWith("GET api/properties")
                || route.startsWith("GET api/maintenance") || route.equals("POST api/rss/graphql")
                || route.startsWith("POST api/register/") || route.contains("api/forgotpassword");
    }

    private Reply answer(String route, String path, Map<String, Object> body) {
        Matcher loanPath = LOAN_PATH.matcher(path);
        if (loanPath.matches()) {
            return loanChange(loanPath.group(3), map(loan(loanPath.group(2))), body);
        }
        if (path.startsWith("api/phone/")) {
            return new Reply(200, single("region", region(path.split("/")[2])));
        }
        if (path.startsWith("api/customer/provinces/")) {
            Object provinces = map(data.get("provinces")).get(path.substring("api/customer/provinces/".length()));
            return new Reply(200, provinces == null ? new ArrayList<>() : provinces);
        }
        switch (route) {
            case "POST api/authenticate":
            case "POST api/authenticate?type=encrypted":
                return authenticate(body, route.endsWith("encrypted"));
            case "POST api/authenticate?type=mfa":
            case "POST api/authenticate?type=mfa-encrypted":
                return authenticateMultiFactor(body, route.endsWith("encrypted"));
            case "POST api/authenticate/resend-otp":
                return resendCode(body);
            case "POST api/password":
                return updatePassword(body);
            case "GET api/properties":
                return new Reply(200, data.get("properties"));
            case "GET api/maintenance":
                return new Reply(200, data.get("maintenance"));
            case "GET api/termsofuse":
                return new Reply(200, terms());
            case "POST api/termsofuse":
                user.put("termsAccepted", true);
                user.put("termsChanged", false);
                return new Reply(200, null);
            case "GET api/mfa":
                return new Reply(200, user.get("mfa"));
            case "POST api/mfa/authenticator/initiate":
                return initiateMfa("AUTHENTICATOR", null);
            case "POST api/mfa/sms/initiate":
                return initiateMfa("SMS", (String) body.get("phoneNumber"));
            case "POST api/mfa/voice/initiate":
                return initiateMfa("VOICE", (String) body.get("phoneNumber"));
            case "POST api/mfa/complete":
                return completeMfa(body);
            case "GET api/customer/preferredLanguage":
                return new Reply(200, single("code", ((String) signedInCustomer().get("preferredLanguageType")).toLowerCase()));
            case "GET api/customer/countries":
                return new Reply(200, data.get("countries"));
            case "GET api/thirdpartybusinesspartners":
                Object partners = map(data.get("thirdParties")).get(user.get("businessPartnerNumber"));
                return new Reply(200, partners == null ? new ArrayList<>() : partners);
            case "PUT api/customer/v2/emails":
                return updateEmails(GSON.fromJson((String) body.get("_raw"), new TypeToken<List<Map<String, Object>>>() { }.getType()));
            case "POST api/customer/email":
                body.remove("_raw");
                List<Map<String, Object>> emails = new ArrayList<>();
                for (Map<String, Object> email : list(signedInCustomer().get("emails"))) {
                    Map<String, Object> kept = new LinkedHashMap<>(email);
                    kept.put("primary", false);
                    emails.add(kept);
                }
                emails.add(body);
                Reply added = updateEmails(emails);
                return added.code == 200 ? new Reply(200, true) : added;
            case "PUT api/customer/phones":
                List<Map<String, Object>> phones = GSON.fromJson((String) body.get("_raw"), new TypeToken<List<Map<String, Object>>>() { }.getType());
                for (Map<String, Object> phone : phones) {
                    // a North American number: area code and exchange do not start with 0 or 1
                    if (!String.valueOf(phone.get("number")).replaceAll("[^0-9]", "").matches("[2-9][0-9]{2}[2-9][0-9]{6}")) {
                        return new Reply(400, error("INVALID_PHONE", "Enter a valid phone number."));
                    }
                }
                signedInCustomer().put("phones", phones);
                return new Reply(200, true);
            case "PUT api/customer/address":
                body.remove("_raw");
                signedInCustomer().put("address", body);
                return new Reply(200, true);
            case "POST api/graphql":
            case "POST api/rss/graphql":
                ExecutionResult result = graphQL.execute((String) body.get("query"));
                return new Reply(200, result.toSpecification());
            case "POST api/register/create":
                return createAccount(body);
            case "POST api/register/complete":
                return completeRegistration(body);
            case "POST api/forgotpassword":
                return forgotPassword((String) body.get("username"));
            default:
                return new Reply(404, error("NOT_FOUND", "No such call: " + route));
        }
    }

    private Reply authenticate(Map<String, Object> body, boolean encrypted) {
        Map<String, Object> found = userNamed((String) body.get("username"));
        if (found == null || !String.valueOf(body.get("password")).equals(found.get(encrypted ? "encryptedPassword" : "password"))) {
            return new Reply(401, error("INVALID_CREDENTIALS", "The e-mail or password you entered is incorrect."));
        }
        if (Boolean.TRUE.equals(found.get("locked"))) {
            return new Reply(401, error("ACCOUNT_LOCKED", "Your account is locked. Please call us at 1-800-555-0100."));
        }
        Map<String, Object> mfa = map(found.get("mfa"));
        boolean trusted = Boolean.TRUE.equals(found.get("deviceTrusted"))
                || (body.get("deviceToken") != null && body.get("deviceToken").equals(found.get("deviceToken")));
        if (Boolean.TRUE.equals(mfa.get("mfaEnabled")) && !trusted) {
            String challengeToken = newChallenge(found, mfa.get("method"), null);
            Map<String, Object> challenge = single("type", "MFA_REQUIRED");
            challenge.put("challengeToken", challengeToken);
            challenge.put("challengeType", mfa.get("method"));
            String destination = (String) mfa.get("destination");
            challenge.put("maskedDestination", destination == null ? null : "***-***-" + destination.substring(destination.length() - 4));
            return new Reply(200, challenge);
        }
        return signedIn(found, null);
    }

    private Reply authenticateMultiFactor(Map<String, Object> body, boolean encrypted) {
        Map<String, Object> challenge = challenges.get(body.get("challengeToken"));
        if (challenge == null) {
            return new Reply(401, error("SESSION_EXPIRED", "This code has expired. Please sign in again."));
        }
        Map<String, Object> found = map(challenge.get("user"));
        if (!String.valueOf(body.get("password")).equals(found.get(encrypted ? "encryptedPassword" : "password"))
                || !data.get("oneTimeCode").equals(body.get("challengeResponse"))) {
            return new Reply(401, error("INVALID_CODE", "The code you entered is incorrect."));
        }
        challenges.remove(body.get("challengeToken"));
        String deviceToken = null;
        if (Boolean.TRUE.equals(body.get("rememberDevice"))) {
            deviceToken = UUID.randomUUID().toString();
            found.put("deviceToken", deviceToken);
        }
        return signedIn(found, deviceToken);
    }

    private Reply signedIn(Map<String, Object> found, String deviceToken) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, found);
        if (found.get("encryptedPassword") == null) {
            found.put("encryptedPassword", UUID.randomUUID().toString());
        }
        Map<String, Object> result = single("type", "AUTHENTICATED");
        result.put("username", found.get("username"));
        result.put("token", token);
        result.put("encryptedPassword", found.get("encryptedPassword"));
        result.put("userId", found.get("userId"));
        result.put("deviceToken", deviceToken);
        result.put("userType", found.get("userType"));
        Reply reply = new Reply(200, result);
        reply.cookie = token;
        return reply;
    }

    private Reply resendCode(Map<String, Object> body) {
        Map<String, Object> challenge = challenges.remove(body.get("challengeToken"));
        if (challenge == null) {
            return new Reply(400, error("SESSION_EXPIRED", "This code has expired. Please sign in again."));
        }
        String challengeToken = UUID.randomUUID().toString();
        challenges.put(challengeToken, challenge);
        return new Reply(200, single("challengeToken", challengeToken));
    }

    private Reply updatePassword(Map<String, Object> body) {
        if (!user.get("password").equals(body.get("password"))) {
            return new Reply(401, error("INVALID_PASSWORD", "Your current password is incorrect."));
        }
        String newPassword = (String) body.get("newPassword");
        if (newPassword == null || newPassword.length() < 8) {
            return new Reply(400, error("WEAK_PASSWORD", "The password does not meet the security requirements."));
        }
        user.put("password", newPassword);
        user.put("encryptedPassword", UUID.randomUUID().toString());
        return new Reply(200, single("encryptedPassword", user.get("encryptedPassword")));
    }

    private Map<String, Object> terms() {
        Map<String, Object> terms = single("accepted", user.get("termsAccepted"));
        terms.put("haveTermsChanged", user.get("termsChanged"));
        return terms;
    }

    private Reply initiateMfa(String method, String phoneNumber) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (!"AUTHENTICATOR".equals(method)) {
            if (phoneNumber == null || !phoneNumber.matches("[0-9]{10}")) {
                return new Reply(400, error("INVALID_PHONE", "Enter a 10-digit phone number."));
            }
            phoneNumber = "+1" + phoneNumber;
        } else {
            StringBuilder secret = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                secret.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt((int) (Math.random() * 32)));
            }
            reply.put("sharedSecret", secret.toString());
        }
        reply.put("challengeToken", newChallenge(user, method, phoneNumber));
        return new Reply(200, reply);
    }

    private Reply completeMfa(Map<String, Object> body) {
        Map<String, Object> challenge = challenges.get(body.get("challengeToken"));
        if (challenge == null || !data.get("oneTimeCode").equals(body.get("challengeResponse"))) {
            return new Reply(400, error("INVALID_CODE", "The code you entered is incorrect."));
        }
        challenges.remove(body.get("challengeToken"));
        Map<String, Object> mfa = single("mfaEnabled", true);
        mfa.put("method", challenge.get("method"));
        mfa.put("destination", challenge.get("destination"));
        user.put("mfa", mfa);
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        Map<String, Object> result = single("method", mfa.get("method"));
        result.put("destination", mfa.get("destination"));
        result.put("token", token);
        return new Reply(200, result);
    }

    private String newChallenge(Map<String, Object> owner, Object method, String destination) {
        String challengeToken = UUID.randomUUID().toString();
        Map<String, Object> challenge = single("user", owner);
        challenge.put("method", method);
        challenge.put("destination", destination);
        challenges.put(challengeToken, challenge);
        return challengeToken;
    }

    private static String region(String number) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            return util.getRegionCodeForNumber(util.parse(number, "CA"));
        } catch (NumberParseException e) {
            return null;
        }
    }

    private Reply updateEmails(List<Map<String, Object>> emails) {
        for (Map<String, Object> email : emails) {
            if (!String.valueOf(email.get("address")).matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                return new Reply(400, error("INVALID_EMAIL", "Enter a valid e-mail address."));
            }
        }
        signedInCustomer().put("emails", emails);
        signedInCustomer().remove("email");
        for (Map<String, Object> email : emails) {
            if (Boolean.TRUE.equals(email.get("primary"))) {
                signedInCustomer().put("email", single("address", email.get("address")));
            }
        }
        return new Reply(200, null);
    }

    private Reply loanChange(String action, Map<String, Object> loan, Map<String, Object> body) {
        if (action.equals("nickname")) {
            loan.put("nickname", body.get("nickname"));
            return new Reply(200, null);
        }
        double amount = ((Number) body.get("disbursementAmount")).doubleValue();
        double available = (Double) loan.get("availableCredit");
        if (action.equals("validate")) {
            return new Reply(200, single("message", amount > 0 && amount <= available ? null
                    : String.format("The amount can't be more than the available credit of $%,.2f.", available)));
        }
        loan.put("availableCredit", available - amount);
        loan.put("principalBalance", (Double) loan.get("principalBalance") + amount);
        Map<String, Object> disbursement = single("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        disbursement.put("method", body.get("disbursementMethod"));
        disbursement.put("amount", amount);
        list(loan.get("disbursements")).add(0, disbursement);
        return new Reply(200, null);
    }

    private Reply createAccount(Map<String, Object> body) {
        for (Map<String, Object> registration : list(data.get("registrations"))) {
            if (registration.get("businessPartnerNumber").equals(body.get("businessPartnerNumber"))) {
                registration.put("userLogin", body.get("userLogin"));
                return new Reply(200, new LinkedHashMap<>());
            }
        }
        return new Reply(400, error("UNKNOWN_CUSTOMER", "The customer number doesn't match our records."));
    }

    private Reply completeRegistration(Map<String, Object> body) {
        List<Map<String, Object>> registrations = list(data.get("registrations"));
        for (Map<String, Object> registration : registrations) {
            if (registration.get("token").equals(body.get("token"))) {
                String password = (String) body.get("password");
                if (password == null || password.length() < 8) {
                    return new Reply(400, error("WEAK_PASSWORD", "The password does not meet the security requirements."));
                }
                registrations.remove(registration);
                Map<String, Object> created = single("username", registration.get("userLogin"));
                created.put("password", password);
                created.put("userId", "u-" + registration.get("businessPartnerNumber"));
                created.put("userType", "CUSTOMER");
                created.put("businessPartnerNumber", registration.get("businessPartnerNumber"));
                created.put("termsAccepted", true);
                created.put("termsChanged", false);
                created.put("mfa", single("mfaEnabled", false));
                list(data.get("users")).add(created);
                return new Reply(200, new LinkedHashMap<>());
            }
        }
        return new Reply(400, error("INVALID_TOKEN", "This link has expired."));
    }

    private Reply forgotPassword(String username) {
        Map<String, Object> found = userNamed(username);
        if (found == null) {
            return new Reply(404, error("UNKNOWN_USER", "No account uses this e-mail."));
        }
        return new Reply(200, null);
    }

    private Map<String, Object> customer(String businessPartnerNumber) {
        String wanted = businessPartnerNumber == null ? (String) user.get("businessPartnerNumber") : businessPartnerNumber;
        Map<String, Object> customer = map(map(data.get("customers")).get(wanted));
        if (customer == null) {
            return null;
        }
        Map<String, Object> view = new LinkedHashMap<>(customer);
        List<Object> loans = new ArrayList<>();
        for (Object identifier : (List<?>) customer.get("creditStructures")) {
            loans.add(loan((String) identifier));
        }
        view.put("creditStructures", loans);
        return view;
    }

    private Object loan(String identifier) {
        return map(data.get("loans")).get(identifier);
    }

    private List<Map<String, Object>> transactions(String loanNumber, int limit, int start) {
        List<Map<String, Object>> all = list(map(loan(loanNumber)).get("transactions"));
        int from = Math.min(Math.max(start, 1) - 1, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + limit, all.size())));
    }

    private Map<String, Object> signedInCustomer() {
        return map(map(data.get("customers")).get(user.get("businessPartnerNumber")));
    }

    private Map<String, Object> userNamed(String username) {
        for (Map<String, Object> each : list(data.get("users"))) {
            if (String.valueOf(each.get("username")).equalsIgnoreCase(String.valueOf(username).trim())) {
                return each;
            }
        }
        return null;
    }

    private static Map<String, Object> error(String type, String message) {
        Map<String, Object> error = single("type", type);
        error.put("message", message);
        return error;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    private static class Reply {
        final int code;
        final Object body;
        String cookie;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }
}
