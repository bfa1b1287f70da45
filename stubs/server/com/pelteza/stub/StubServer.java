/*
 * Stand-in for the app's backend server, which cannot be had: a small HTTP server (JDK HttpServer
 * + Gson) that keeps its data in memory and answers the routes the app calls, computing every
 * answer from what it stored. Errors come as HTTP 400 {"error": CODE, "message": text}, as the
 * app reads them. Tests and the start run it in-process on a port of this machine.
 */
package com.pelteza.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class StubServer {

    /** The language pack is the app's own strings file: one copy of the texts. */
    static final Path STRINGS = Paths.get("src/main/res/values/strings.xml");

    /** A business error, answered as HTTP 400 with its code and message. */
    static class ApiException extends RuntimeException {
        final String code;

        ApiException(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer sent as it is (an image), not as JSON. */
    static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its path parameters, query and form fields, and whether it came under /demo. */
    static class Call {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, List<String>> lists = new LinkedHashMap<>();
        boolean demo;
        /** The raw bodies of a multipart request's parts (their text is in params too). */
        final Map<String, byte[]> parts = new LinkedHashMap<>();

        String get(String name) {
            return params.get(name);
        }

        String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiException(name.toUpperCase() + "_PARAM_MISSING", "Missing parameter " + name);
            }
            return value;
        }

        List<String> list(String name) {
            List<String> values = lists.get(name);
            return values != null ? values : Collections.<String>emptyList();
        }
    }

    interface Handler {
        Object answer(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString() + "/?");
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> langPacks = new LinkedHashMap<>();
    private List<String> supportedAnalytics = new ArrayList<>();
    final Store store = new Store();
    final AccountRoutes account;
    final ProfileRoutes profileRoutes;
    final CatalogueRoutes catalogue;
    final CityRoutes cityRoutes;
    final PingRoutes pingRoutes;
    final RequestRoutes requestRoutes;
    final FeedbackRoutes feedbackRoutes;
    final SettingsRoutes settingsRoutes;
    final ChatRoutes chatRoutes;
    final ReviewRoutes reviewRoutes;
    final SearchRoutes searchRoutes;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            openCalls.incrementAndGet();
            try {
                handle(exchange);
            } finally {
                openCalls.decrementAndGet();
            }
        });
        langPacks.put("en", Files.readAllBytes(STRINGS));
        route("GET", "/app/init", this::init);
        route("GET", "/app/languages", this::languages);
        account = new AccountRoutes(this);
        profileRoutes = new ProfileRoutes(this);
        catalogue = new CatalogueRoutes(this);
        cityRoutes = new CityRoutes(this);
        pingRoutes = new PingRoutes(this);
        requestRoutes = new RequestRoutes(this);
        feedbackRoutes = new FeedbackRoutes(this);
        searchRoutes = new SearchRoutes(this);
        settingsRoutes = new SettingsRoutes(this);
        new NetworkSearchRoutes(this);
        chatRoutes = new ChatRoutes(this);
        reviewRoutes = new ReviewRoutes(this);
    }

    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app stores as its api_base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The SMS code the server sent to a phone (digits only), as its user reads it. */
    public String smsCode(String phone) {
        synchronized (this) {
            return account.smsCode(phone);
        }
    }

    /** The full name the server holds for the user with this phone (null when none). */
    public synchronized String userName(String phone) {
        return store.userByPhone(phone).name;
    }

    /** The crc32 of the photo the server holds for the user with this phone (null when none). */
    public synchronized String userPhotoCrc(String phone) {
        return store.userByPhone(phone).profileImageCrc32;
    }

    /** Lets every SMS code sent so far expire (its sign-up then answers SMSCODE_EXPIRED). */
    public synchronized void expireSmsCodes() {
        for (Store.PendingRegistration reg : store.registrations.values()) {
            reg.expiresAt = 0;
        }
    }

    /** The phone book the user with this phone last uploaded; his city id (0: none). */
    public synchronized List<String> phoneBookOf(String phone) {
        return new ArrayList<>(store.userByPhone(phone).phoneBook);
    }

    public synchronized long cityOf(String phone) {
        return store.userByPhone(phone).cityId;
    }

    /** Adds a full, registered user with a phone and phone book (international digits); returns his id. */
    public synchronized long addUser(String phone, String name, String... phoneBook) {
        return catalogue.addUser(phone, name, phoneBook);
    }

    /** The id of the user with this phone. */
    public synchronized long userId(String phone) {
        return store.userByPhone(phone).id;
    }

    /** The session token of the user with this phone (a test signs the app in with it). */
    public synchronized String tokenOf(String phone) {
        return store.userByPhone(phone).token;
    }

    /** Sets the professions a user knows, as "professionId,specialistPhone,specialistName" entries. */
    public synchronized void setProfessions(String phone, String... entries) {
        catalogue.setProfessions(phone, entries);
    }

    /** The professions the server holds for the user with this phone (or this id), as "professionId,phone,name". */
    public synchronized List<String> professionsOf(String phoneOrId) {
        Store.User user = store.userByPhone(phoneOrId);
        return catalogue.professionsOf(user != null ? user : store.users.get(Long.parseLong(phoneOrId)));
    }

    /** Opens a request from one user to another (phones) on his connection for a profession; returns its id. */
    public synchronized long openRequest(String fromPhone, String toPhone, long professionId, String msg) {
        return requestRoutes.open(fromPhone, toPhone, professionId, msg);
    }

    /** A request as the user with this phone sees it (DetailsRequest fields), or null when not in his list. */
    public synchronized Map<String, Object> requestSeenBy(String phone, long requestId) {
        return requestRoutes.seenBy(phone, requestId);
    }

    /** Lets the dashboard of the user with this phone ask for a review, until he sends feedback. */
    public synchronized void askReview(String phone) {
        feedbackRoutes.askReview.add(store.userByPhone(phone).id);
    }

    /** The feedback the user with this phone sent (/app/feedback/send texts), oldest first. */
    public synchronized List<String> feedbackOf(String phone) {
        return new ArrayList<>(feedbackRoutes.feedback.getOrDefault(store.userByPhone(phone).id, new ArrayList<>()));
    }

    /** How often a keyword was searched (/app/search): the most popular searches. */
    public synchronized int searchCount(String keyword) {
        return store.searchCounts.getOrDefault(keyword, 0);
    }

    /** The user with this phone writes in a request's chat (as his app does); returns the message's local id. */
    public synchronized int sendMessage(String phone, long requestId, String text) {
        return chatRoutes.send(requestRoutes.requests.get(requestId), store.userByPhone(phone), text).lId;
    }

    /** The messages of a request, oldest first, each as "senderPhone: text". */
    public synchronized List<String> messagesOf(long requestId) {
        List<String> list = new ArrayList<>();
        for (RequestRoutes.Msg m : requestRoutes.requests.get(requestId).messages) {
            list.add(store.users.get(m.from).phone + ": " + m.msg);
        }
        return list;
    }

    /** The owner (this phone) answers a request with a professional's contact, as his app does. */
    public synchronized void answerWithContact(String phone, long requestId, String number, String name) {
        chatRoutes.contact(requestRoutes.requests.get(requestId), store.userByPhone(phone), number, name, null, false);
    }

    /** Closes a request as the user with this phone does. */
    public synchronized void closeRequest(String phone, long requestId) {
        RequestRoutes.Request r = requestRoutes.requests.get(requestId);
        r.closed = true;
        r.closedBy = store.userByPhone(phone).id;
    }

    /** Sends the reminder to rate a request's contact to its requester (RATE_REQUEST), as the server does later. */
    public synchronized void remindToRate(long requestId) {
        chatRoutes.remindToRate(requestId);
    }

    /** Puts the user with this phone in the city with this id (CityRoutes' list), as /account/city/update does. */
    public synchronized void setCity(String phone, long cityId) {
        Store.User u = store.userByPhone(phone);
        CityRoutes.City city = cityRoutes.byId(cityId);
        u.cityId = city.id;
        u.city = city.name;
        u.area = city.area;
    }

    /** The requester rates a request (1-5) with a review (null: none), as the chat's rating does. */
    public synchronized void rate(long requestId, int rating, String review) {
        reviewRoutes.rate(requestId, rating, review);
    }

    /** The GCM token the user with this id sent last (/account/push/update), or null. */
    public synchronized String pushTokenOf(long userId) {
        return pingRoutes.pushToken(userId);
    }

    /** Takes the pushes queued for a GCM token (each the bundle's "data" value), oldest first. */
    public synchronized List<String> takePushes(String pushToken) {
        return pingRoutes.takePushes(pushToken);
    }

    /** Answers every call of the app with this error (e.g. UNSUPPORTED_VERSION, API_NOT_AVAILABLE); null: serves again. */
    public synchronized void refuseCalls(String code, String message) {
        pingRoutes.refusal = code;
        pingRoutes.refusalMessage = message;
    }

    /** Sends a push, as the server does, to the user with this phone (command and its fields). */
    public synchronized void push(String phone, Map<String, Object> fields) {
        pingRoutes.push(store.userByPhone(phone), fields);
    }

    /** The user with this phone blocks another (as /users/{id}/block); a user's account is deleted, or exists; his language. */
    public synchronized void block(String phone, String otherPhone) {
        settingsRoutes.block(store.userByPhone(phone), store.userByPhone(otherPhone));
    }

    public synchronized void deleteAccount(String phone) {
        settingsRoutes.delete(store.userByPhone(phone));
    }

    public synchronized boolean hasAccount(String phone) {
        return store.userByPhone(phone) != null;
    }

    public synchronized String langOf(String phone) {
        return store.userByPhone(phone).lang;
    }

    public String langPackUrl(String language) {
        return baseUrl() + "/lang/" + language + ".xml";
    }

    public static String crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.format("%08x", crc.getValue());
    }

    /** Adds (or replaces) the language pack of a language. */
    public synchronized void putLangPack(String language, byte[] pack) {
        langPacks.put(language, pack);
    }

    /** The analytics services the app may run, as /app/init tells it (GA, AS, AF). */
    public synchronized void allowAnalytics(String... services) {
        supportedAnalytics = Arrays.asList(services);
    }

    synchronized byte[] langPack(String language) {
        return langPacks.get(language);
    }

    // ---- app / bootstrap ----

    private Object init(Call call) {
        Map<String, Object> r = new LinkedHashMap<>();
        String profile = call.get("langprofile") != null ? call.get("langprofile") : "en";
        String locale = call.get("langlocale") != null ? call.get("langlocale") : "en";
        putPack(r, "langPackProfile", profile);
        putPack(r, "langPackLocale", locale);
        putPack(r, "langPackDefault", "en");
        r.put("termsUrl", baseUrl() + "/terms");
        r.put("openSourceLicencesUrl", "file:///android_asset/licences.html");
        r.put("apiBaseUrl", baseUrl());
        r.put("resBaseUrl", baseUrl());
        r.put("redirBaseUrl", baseUrl());
        r.put("maxFriendsToInvite", 10);
        r.put("nameRequired", true);
        r.put("avatarRequiredBeforeReg", false);
        r.put("avatarRequiredAfterReg", false);
        r.put("showProfileOnReg", true);
        r.put("smsSenderId", "CheckMate");
        r.put("smsStopWord", "CheckMate");
        r.put("updateCloudInterval", 3600);
        r.put("historyLimit", 20);
        r.put("expiredPushCheckInterval", 3600);
        r.put("updatePingInterval", 21600);
        r.put("gcmNextAttemptInterval", 900);
        r.put("minPingUpdateInterval", 60);
        r.put("allowedRegCC", Arrays.asList("GB", "DE", "US", "IL"));
        r.put("allowedCloudCC", Arrays.asList("GB", "DE", "US", "IL"));
        r.put("supportedAnalytics", supportedAnalytics);
        return r;
    }

    private Object languages(Call call) {
        List<Map<String, String>> languages = new ArrayList<>();
        for (String code : langPacks.keySet()) {
            Map<String, String> lang = new LinkedHashMap<>();
            lang.put("lang", code);
            lang.put("title", new java.util.Locale(code).getDisplayLanguage(java.util.Locale.ENGLISH));
            languages.add(lang);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("languages", languages);
        return r;
    }

    private void putPack(Map<String, Object> r, String field, String language) {
        byte[] pack = langPack(language);
        if (pack != null) {
            r.put(field, langPackUrl(language));
            r.put(field + "Crc32", crc32(pack));
        }
    }

    // ---- transport ----

    /** Calls taken and not yet answered. */
    private final AtomicInteger openCalls = new AtomicInteger();

    public int openCalls() {
        return openCalls.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
        try {
            if (path.startsWith("/lang/") && path.endsWith(".xml")) {
                byte[] pack = langPack(path.substring("/lang/".length(), path.length() - ".xml".length()));
                if (pack == null) {
                    throw new ApiException("NOT_FOUND", "No language pack: " + path);
                }
                send(exchange, 200, "text/xml; charset=UTF-8", pack);
                return;
            }
            if (path.equals("/terms")) {
                send(exchange, 200, "text/html; charset=UTF-8",
                        "<html><body>Terms of use</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call();
            if (path.startsWith("/demo/")) {
                call.demo = true;
                path = path.substring("/demo".length());
            }
            readParams(exchange.getRequestURI().getRawQuery(), call);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), call);
            }
            if (type != null && type.startsWith("multipart/form-data")) {
                ProfileRoutes.readMultipart(type, readAll(exchange.getRequestBody()), call);
            }
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    for (int i = 0; i < route.names.size(); i++) {
                        call.params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                    }
                    Object body;
                    synchronized (this) {
                        pingRoutes.checkRefusal();
                        body = route.handler.answer(call);
                    }
                    if (body instanceof Raw) {
                        send(exchange, 200, ((Raw) body).type, ((Raw) body).bytes);
                        return;
                    }
                    send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            throw new ApiException("NOT_FOUND", "No such route: " + exchange.getRequestMethod() + " " + path);
        } catch (ApiException e) {
            Map<String, String> body = new LinkedHashMap<>();
            body.put("error", e.code);
            body.put("message", e.getMessage());
            send(exchange, 400, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void readParams(String encoded, Call call) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            call.params.put(name, value);
            List<String> values = call.lists.get(name);
            if (values == null) {
                call.lists.put(name, values = new ArrayList<>());
            }
            values.add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
