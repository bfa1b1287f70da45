/*
 * Part of the stand-in backend (see StubServer): the app's ping (/app/ping: last seen and position,
 * answered with the server's own base URLs; updatecloud=1 sends the caller a PING push),
 * the caller's GCM token (/account/push/update), and the pushes the server sends: each is queued,
 * as GCM would carry it, for the token its user sent; whoever delivers pushes to the
 * app (a test, the start) takes them from the outbox; a refusal of every call (unsupported version,
 * API not available) that the server can be set to.
 * The /demo variants are the same routes.
 */
package com.pelteza.stub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PingRoutes {

    private final StubServer server;
    private final Store store;
    /** The pushes waiting for each GCM token: the bundle's "data" value, {"data": push}. */
    private final Map<String, List<String>> outbox = new LinkedHashMap<>();
    private long nextPushId = 1;

    PingRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/app/ping", this::ping);
        server.route("POST", "/account/push/update", this::pushUpdate);
    }

    private Object ping(StubServer.Call call) {
        Store.User user = store.caller(call);
        user.lastSeen = RequestRoutes.now();
        if (call.get("lat") != null && call.get("long") != null) {
            user.lastLat = call.get("lat");
            user.lastLong = call.get("long");
        }
        if ("1".equals(call.get("updatecloud"))) {
            Map<String, Object> ping = new LinkedHashMap<>();
            ping.put("command", "PING");
            ping.put("ts", user.lastSeen);
            push(user, ping);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 1);
        r.put("apiBaseUrl", server.baseUrl());
        r.put("resBaseUrl", server.baseUrl());
        r.put("redirBaseUrl", server.baseUrl());
        return r;
    }

    private Object pushUpdate(StubServer.Call call) {
        Store.User user = store.caller(call);
        call.require("pushtype");
        user.pushToken = call.require("pushtoken");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", 1);
        return r;
    }

    /** The error code (and message) every call is answered with while set; null: calls are served. */
    String refusal;
    String refusalMessage;

    /** Answers with the refusal, when one is set (before any route). */
    void checkRefusal() {
        if (refusal != null) {
            throw new StubServer.ApiException(refusal, refusalMessage);
        }
    }

    /**
     * Sends a push to a user: the push's fields (command, requestId, from = the sender's
     * number, fromName, text, ...); toId, gId (when not given) and minVer are added. A user who sent
     * no token gets nothing, as with GCM.
     */
    void push(Store.User to, Map<String, Object> fields) {
        if (to.pushToken == null) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>(fields);
        data.put("toId", to.id);
        if (!data.containsKey("gId")) {
            data.put("gId", "push-" + nextPushId++);
        }
        data.put("minVer", "1.0");
        Map<String, Object> bundle = new LinkedHashMap<>();
        bundle.put("data", data);
        List<String> queue = outbox.get(to.pushToken);
        if (queue == null) {
            outbox.put(to.pushToken, queue = new ArrayList<>());
        }
        queue.add(new Gson().toJson(bundle));
    }

    /** The token a user sent last (null when none). */
    String pushToken(long userId) {
        Store.User user = store.users.get(userId);
        return user != null ? user.pushToken : null;
    }

    /** Takes the pushes queued for a token, oldest first. */
    List<String> takePushes(String token) {
        List<String> queue = outbox.remove(token);
        return queue != null ? queue : new ArrayList<String>();
    }
}
