/*
 * Part of the stand-in backend (see StubServer): the chat on a request — its
 * details, its messages (all, or by local ids), sending one, the read mark, the contact the owner
 * answers with, the check of a phone number, and the requester's rating. Each stored change is
 * pushed to the other side. Data is RequestRoutes' requests.
 */
package com.pelteza.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatRoutes {

    private final StubServer server;
    private final Store store;
    private final RequestRoutes requests;
    /** Numbers told by SMS that they were shared (digits): /users/checkphone reports it. */
    final Set<String> notifiedBySms = new HashSet<>();

    ChatRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        this.requests = server.requestRoutes;
        server.route("GET", "/requests/{id}/info", this::info);
        server.route("GET", "/requests/{id}/messages", this::messages);
        server.route("GET", "/requests/{id}/messages/setlastread", this::setLastRead);
        server.route("GET", "/requests/{id}/messages/{localids}", this::messagesByIds);
        server.route("POST", "/requests/{id}/messages/new", this::send);
        server.route("GET", "/requests/{id}/sendcontactnumber", this::sendContact);
        server.route("GET", "/requests/{id}/rate", this::rate);
        server.route("GET", "/users/checkphone/{phone}", this::checkPhone);
    }

    /**
     * The caller's request of the path, not deleted by him; an expired one only where asked. Id 0
     * names no request (a push about none, such as PING, is looked up with it): a missing parameter.
     */
    private RequestRoutes.Request request(StubServer.Call call, Store.User me, boolean expiredToo) {
        String id = call.require("id");
        if (id.equals("0")) {
            throw new StubServer.ApiException("ID_PARAM_MISSING", "Missing parameter id");
        }
        RequestRoutes.Request r = id.matches("\\d+") ? requests.requests.get(Long.parseLong(id)) : null;
        if (r == null || !r.party(me) || r.deletedFor.contains(me.id)) {
            throw new StubServer.ApiException("REQUEST_ID_INVALID", "No such request.");
        }
        if (!expiredToo && r.expired(RequestRoutes.now())) {
            throw new StubServer.ApiException("REQUEST_EXPIRED", "This request has expired.");
        }
        return r;
    }

    private Object info(StubServer.Call call) {
        Store.User me = store.caller(call);
        return requests.json(me, request(call, me, false));
    }

    /** A message as the app reads it; its text URL-encoded (the app decodes it). */
    private static Map<String, Object> json(RequestRoutes.Request r, RequestRoutes.Msg msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ts", msg.ts);
        m.put("requestId", r.id);
        m.put("lId", msg.lId);
        m.put("from", msg.from);
        m.put("gId", msg.gId);
        try {
            m.put("msg", URLEncoder.encode(msg.msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private Object messages(StubServer.Call call) {
        Store.User me = store.caller(call);
        RequestRoutes.Request r = request(call, me, false);
        List<Map<String, Object>> list = new ArrayList<>();
        for (RequestRoutes.Msg msg : r.messages) {
            list.add(json(r, msg));
        }
        Store.User other = r.other(me);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msg", list);
        m.put("requestId", r.id);
        m.put("closed", r.closed ? 1 : 0);
        m.put("closedBy", r.closedBy);
        m.put("blocked", requests.blocked(other, me) ? 1 : 0);
        m.put("userbBlocked", requests.blocked(me, other) ? 1 : 0);
        return m;
    }

    private Object messagesByIds(StubServer.Call call) {
        Store.User me = store.caller(call);
        RequestRoutes.Request r = request(call, me, false);
        Set<String> ids = new HashSet<>();
        for (String id : call.require("localids").split(",")) {
            ids.add(id.trim());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (RequestRoutes.Msg msg : r.messages) {
            if (ids.contains(String.valueOf(msg.lId))) {
                list.add(json(r, msg));
            }
        }
        Map<String, Object> m = state(me, r);
        m.put("msg", list);
        m.put("requestId", String.valueOf(r.id));
        return m;
    }

    /** Closed and blocked flags as the caller sees them (Booleans). */
    private Map<String, Object> state(Store.User me, RequestRoutes.Request r) {
        Store.User other = r.other(me);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("closed", r.closed);
        m.put("closedBy", r.closedBy);
        m.put("userBlocked", requests.blocked(me, other));
        m.put("blocked", requests.blocked(other, me));
        return m;
    }

    private Object send(StubServer.Call call) {
        Store.User me = store.caller(call);
        RequestRoutes.Request r = request(call, me, false);
        String text = call.require("msg");
        RequestRoutes.Msg msg = send(r, me, text);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("requestId", r.id);
        m.put("userStatus", r.other(me).deleted ? RequestRoutes.USER_DELETED : 0);
        m.put("blocked", requests.blocked(r.other(me), me));
        m.put("userblocked", requests.blocked(me, r.other(me)));
        m.put("ts", msg.ts);
        m.put("lId", msg.lId);
        m.put("gId", msg.gId);
        m.put("closed", r.closed);
        m.put("closedBy", r.closedBy);
        return m;
    }

    /** Stores a message from one side and pushes it to the other (CHAT_MESSAGE). */
    RequestRoutes.Msg send(RequestRoutes.Request r, Store.User me, String text) {
        if (r.closed) {
            throw r.closedBy == me.id ? new StubServer.ApiException("REQUEST_CLOSED", "You closed this chat.")
                    : new StubServer.ApiException("REQUEST_CLOSED_BY_USER", "The other side closed this chat.");
        }
        if (requests.blocked(r.other(me), me)) {
            throw new StubServer.ApiException("SENDER_BLOCKED", "This user does not accept your messages.");
        }
        if (r.expired(RequestRoutes.now())) {
            throw new StubServer.ApiException("REQUEST_EXPIRED", "This request has expired.");
        }
        RequestRoutes.Msg msg = requests.append(r, me, text);
        Map<String, Object> push = RequestRoutes.push("CHAT_MESSAGE", r, me, text, msg.ts);
        push.put("lId", msg.lId);
        push.put("gId", msg.gId);
        server.pingRoutes.push(r.other(me), push);
        return msg;
    }

    /** The caller read the chat up to his message localid (all of it when none is given). */
    private Object setLastRead(StubServer.Call call) {
        Store.User me = store.caller(call);
        RequestRoutes.Request r = request(call, me, true);
        String localId = call.get("localid");
        int last = localId != null && localId.matches("\\d+") ? Integer.parseInt(localId) : Integer.MAX_VALUE;
        int unread = 0;
        for (RequestRoutes.Msg msg : r.messages) {
            if (msg.from != me.id && msg.lId > last) {
                unread++;
            }
        }
        r.unread.put(me.id, unread);
        Map<String, Object> m = state(me, r);
        m.put("requestId", r.id);
        m.put("lastReadLocalId", Math.min(last, r.messages.size()));
        return m;
    }

    /** The owner answers with a professional's contact; the requester is told (REQUEST_ACCEPTED). */
    private Object sendContact(StubServer.Call call) {
        Store.User me = store.caller(call);
        RequestRoutes.Request r = request(call, me, false);
        if (r.to != me) {
            throw new StubServer.ApiException("REQUEST_ID_INVALID", "Only the one asked answers with a contact.");
        }
        if (r.closed) {
            throw new StubServer.ApiException(r.closedBy == me.id ? "REQUEST_CLOSED" : "REQUEST_CLOSED_BY_USER", "This chat is closed.");
        }
        contact(r, me, call.require("contactnumber"), call.get("contactname"), call.get("msg"),
                "1".equals(call.get("contactnotifiedbysms")));
        return requests.json(me, r);
    }

    /** Stores the contact the owner answers with and pushes it to the requester (REQUEST_ACCEPTED). */
    void contact(RequestRoutes.Request r, Store.User me, String contactNumber, String name, String msg, boolean sms) {
        String number = CatalogueRoutes.digits(contactNumber);
        r.contactNumber = number;
        r.contactName = name != null ? name : number;
        r.contactMsg = msg != null && !msg.isEmpty() ? msg : null;
        r.tsContact = RequestRoutes.now();
        r.showContactAfter = r.messages.size();
        r.contactNotifiedBySMS = sms;
        if (sms) {
            notifiedBySms.add(number);
        }
        r.lastUpdate = r.tsContact;
        r.lastMessage = r.contactName;
        r.expiredOn = 0;
        r.unread.put(r.from.id, r.unread.getOrDefault(r.from.id, 0) + 1);
        Map<String, Object> push = RequestRoutes.push("REQUEST_ACCEPTED", r, me, r.contactName + " " + number, r.tsContact);
        push.put("contactName", r.contactName);
        push.put("contactNumber", number);
        if (r.contactMsg != null) {
            push.put("optionalMessage", r.contactMsg);
        }
        push.put("showAfter", r.showContactAfter);
        server.pingRoutes.push(r.from, push);
    }

    /** The requester rates the contact he got, with an optional review; the owner is told (REQUEST_RATED). */
    private Object rate(StubServer.Call call) {
        Store.User me = store.caller(call);
        RequestRoutes.Request r = request(call, me, true);
        String rating = call.require("rating");
        if (r.from != me || r.contactNumber == null) {
            throw new StubServer.ApiException("REQUEST_ID_INVALID", "Only an answered request of yours is rated.");
        }
        if (!rating.matches("[1-5]")) {
            throw new StubServer.ApiException("RATING_INVALID", "Rate from one to five stars.");
        }
        r.rating = Integer.parseInt(rating);
        r.review = call.get("review") != null && !call.get("review").trim().isEmpty() ? call.get("review").trim() : null;
        r.tsRating = RequestRoutes.now();
        r.showRatingAfter = r.messages.size();
        r.lastUpdate = r.tsRating;
        r.unread.put(r.to.id, r.unread.getOrDefault(r.to.id, 0) + 1);
        Map<String, Object> push = RequestRoutes.push("REQUEST_RATED", r, me, "Rated %n stars", r.tsRating);
        push.put("rating", r.rating);
        if (r.review != null) {
            push.put("review", r.review);
        }
        push.put("showAfter", r.showRatingAfter);
        server.pingRoutes.push(r.to, push);
        return requests.json(me, r);
    }

    private Object checkPhone(StubServer.Call call) {
        store.caller(call);
        String phone = call.require("phone");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", phone);
        m.put("phoneRegistered", store.userByPhone(CatalogueRoutes.digits(phone)) != null);
        m.put("contactNotifiedBySMS", notifiedBySms.contains(CatalogueRoutes.digits(phone)));
        return m;
    }

    /** The later reminder to rate: to a requester who got a contact and has not rated it (RATE_REQUEST). */
    void remindToRate(long requestId) {
        RequestRoutes.Request r = requests.requests.get(requestId);
        if (r != null && r.contactNumber != null && r.rating == 0) {
            Map<String, Object> push = RequestRoutes.push("RATE_REQUEST", r, r.to, "How was " + r.contactName + "? Rate the recommendation.",
                    RequestRoutes.now());
            server.pingRoutes.push(r.from, push);
        }
    }
}
