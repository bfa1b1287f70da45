/*
 * Part of the stand-in backend (see StubServer): requests between two users (a requester asks the
 * owner of a connection) with their state — open or closed and by whom, deleted per side, unread
 * counts per side, expiry, messages — and blocks between users. Both sides are answered from the
 * same stored request, each seeing it from his side.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class RequestRoutes {

    /** Requests per page of /requests/all. */
    static final int PER_PAGE = 10;
    /** A request unanswered this long expires (the app shows at most 24 hours left). */
    static final long EXPIRY_SECONDS = 24 * 3600;

    static class Msg {
        int lId;
        String gId;
        long from;
        String msg;
        long ts;
    }

    static class Request {
        long id;
        Store.User from;
        Store.User to;
        long connId;
        long professionId;
        String searchTerm;
        String optionalMessage;
        String lastMessage;
        long created;
        long lastUpdate;
        /** Seconds; 0 once the owner answered. */
        long expiredOn;
        boolean closed;
        long closedBy;
        final Set<Long> deletedFor = new HashSet<>();
        final Map<Long, Integer> unread = new LinkedHashMap<>();
        final List<Msg> messages = new ArrayList<>();
        /** The requester's rating of the recommendation (1-5; 0: none yet), its review and time (s). */
        int rating;
        String review;
        long tsRating;
        int showRatingAfter;
        /** The professional's contact the owner answered with (ChatRoutes), its message, time (s) and place. */
        String contactNumber;
        String contactName;
        String contactMsg;
        long tsContact;
        int showContactAfter;
        boolean contactNotifiedBySMS;

        boolean party(Store.User u) {
            return u == from || u == to;
        }

        Store.User other(Store.User u) {
            return u == from ? to : from;
        }

        boolean expired(long now) {
            return expiredOn > 0 && expiredOn < now;
        }
    }

    private final StubServer server;
    private final Store store;
    final Map<Long, Request> requests = new LinkedHashMap<>();
    /** Who blocked whom: blocker id -> the ids he blocked. */
    final Map<Long, Set<Long>> blocks = new LinkedHashMap<>();
    private long nextId = 5001;

    RequestRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/requests/new", this::newRequest);
        server.route("GET", "/requests/all", this::all);
        server.route("GET", "/requests/all/new", this::allNew);
        server.route("GET", "/requests/{id}/close", this::close);
        server.route("GET", "/requests/{id}/open", this::open);
        server.route("GET", "/requests/{id}/delete", this::delete);
        server.route("GET", "/users/{id}/block", this::block);
        server.route("GET", "/users/{id}/unblock", this::unblock);
    }

    /** UserInfo.status of an account that was deleted. */
    static final int USER_DELETED = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean blocked(Store.User blocker, Store.User other) {
        Set<Long> set = blocks.get(blocker.id);
        return set != null && set.contains(other.id);
    }

    // ---- opening a request ----

    private Object newRequest(StubServer.Call call) {
        Store.User me = store.caller(call);
        String connid = call.require("connid");
        return json(me, open(me, Long.parseLong(connid), call.get("msg"), call.get("searchterm")));
    }

    /**
     * Opens a request from me on a connection; connId may also be the owner's user id, as two
     * callers of the app send, and then his first profession is the subject.
     */
    Request open(Store.User me, long connId, String msg, String searchTerm) {
        Store.User owner = null;
        Store.Connection conn = null;
        for (Store.User u : store.users()) {
            for (Store.Connection c : u.professions) {
                if (c.id == connId) {
                    owner = u;
                    conn = c;
                }
            }
        }
        if (owner == null) {
            owner = store.users.get(connId);
            if (owner == null || owner.preview || owner == me) {
                throw new StubServer.ApiException("CONNECTION_ID_INVALID", "No such connection.");
            }
            conn = owner.professions.isEmpty() ? null : owner.professions.get(0);
        }
        if (blocked(owner, me)) {
            throw new StubServer.ApiException("SENDER_BLOCKED", "This user does not accept your requests.");
        }
        Request r = new Request();
        r.id = nextId++;
        r.from = me;
        r.to = owner;
        r.connId = conn != null ? conn.id : 0;
        r.professionId = conn != null ? conn.professionId : 0;
        r.searchTerm = searchTerm;
        r.optionalMessage = msg != null && !msg.isEmpty() ? msg : null;
        r.lastMessage = r.optionalMessage;
        r.created = now();
        r.lastUpdate = r.created;
        r.expiredOn = r.created + EXPIRY_SECONDS;
        r.unread.put(owner.id, 1);
        requests.put(r.id, r);
        CatalogueRoutes.Profession p = CatalogueRoutes.profession(r.professionId);
        Map<String, Object> push = push("NEW_REQUEST", r, me, p != null ? p.title : "", r.created);
        if (r.optionalMessage != null) {
            push.put("optionalMessage", r.optionalMessage);
        }
        server.pingRoutes.push(owner, push);
        return r;
    }

    /** A push about a request from me to its other party; the caller adds the command's own fields. */
    static Map<String, Object> push(String command, Request r, Store.User me, String text, long ts) {
        CatalogueRoutes.Profession p = CatalogueRoutes.profession(r.professionId);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("command", command);
        push.put("requestId", r.id);
        push.put("userId", me.id);
        push.put("from", me.phone);
        if (me.name != null) {
            push.put("fromName", me.name);
        }
        push.put("title", p != null ? p.title : "");
        push.put("keyword", p != null ? p.keyword : "");
        push.put("categoryId", p != null ? p.categoryId : 0);
        push.put("text", text);
        push.put("ts", ts);
        return push;
    }

    /** Whether I have an open request on this connection (CloudConnection/SearchResult alreadyRequested). */
    boolean requested(Store.User me, long connId) {
        for (Request r : listOf(me)) {
            if (r.from == me && r.connId == connId && !r.closed) {
                return true;
            }
        }
        return false;
    }

    /** Appends a message: unread for the other side; the owner's answer ends the expiry. */
    Msg append(Request r, Store.User sender, String text) {
        Msg m = new Msg();
        m.lId = r.messages.size() + 1;
        m.gId = UUID.randomUUID().toString();
        m.from = sender.id;
        m.msg = text;
        m.ts = now();
        r.messages.add(m);
        r.lastMessage = text;
        r.lastUpdate = m.ts;
        Store.User other = r.other(sender);
        r.unread.put(other.id, r.unread.getOrDefault(other.id, 0) + 1);
        if (sender == r.to) {
            r.expiredOn = 0;
        }
        return m;
    }

    // ---- lists ----

    /** The caller's requests, newest first: both directions, not deleted by him, not expired. */
    List<Request> listOf(Store.User me) {
        long now = now();
        List<Request> list = new ArrayList<>();
        for (Request r : requests.values()) {
            if (r.party(me) && !r.deletedFor.contains(me.id) && !r.expired(now)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> a.lastUpdate != b.lastUpdate ? Long.compare(b.lastUpdate, a.lastUpdate) : Long.compare(b.id, a.id));
        return list;
    }

    private void totals(Map<String, Object> r, Store.User me, List<Request> mine) {
        int incoming = 0;
        for (Request q : mine) {
            if (q.to == me) {
                incoming++;
            }
        }
        r.put("totalRequests", mine.size());
        r.put("totalIncomingRequests", incoming);
        r.put("totalOutgoingRequests", mine.size() - incoming);
        r.put("requestsPerPage", PER_PAGE);
    }

    private Object all(StubServer.Call call) {
        Store.User me = store.caller(call);
        List<Request> mine = listOf(me);
        int pages = Math.max(1, (mine.size() + PER_PAGE - 1) / PER_PAGE);
        String p = call.get("pagenum");
        int page = p != null && p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(mine.size(), page * PER_PAGE); i++) {
            items.add(json(me, mine.get(i)));
        }
        int unreadMessages = 0;
        int unreadRequests = 0;
        for (Request q : mine) {
            int n = q.unread.getOrDefault(me.id, 0);
            unreadMessages += n;
            unreadRequests += n > 0 ? 1 : 0;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("requests", items);
        r.put("pageCurrent", page);
        r.put("pagesTotal", pages);
        totals(r, me, mine);
        r.put("unreadMessages", unreadMessages);
        r.put("unreadRequests", unreadRequests);
        return r;
    }

    /** The caller's requests with unread activity. */
    private Object allNew(StubServer.Call call) {
        Store.User me = store.caller(call);
        List<Request> mine = listOf(me);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Request q : mine) {
            if (q.unread.getOrDefault(me.id, 0) > 0) {
                items.add(json(me, q));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        totals(r, me, mine);
        r.put("requests", items);
        return r;
    }

    // ---- close, reopen, delete ----

    private Request mine(StubServer.Call call, Store.User me) {
        String id = call.require("id");
        Request r = id.matches("\\d+") ? requests.get(Long.parseLong(id)) : null;
        if (r == null || !r.party(me) || r.deletedFor.contains(me.id)) {
            throw new StubServer.ApiException("REQUEST_ID_INVALID", "No such request.");
        }
        return r;
    }

    private Map<String, Object> closeState(Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("closedBy", r.closedBy);
        m.put("closed", r.closed);
        return m;
    }

    private Object close(StubServer.Call call) {
        Store.User me = store.caller(call);
        Request r = mine(call, me);
        if (!r.closed) {
            r.closed = true;
            r.closedBy = me.id;
        }
        return closeState(r);
    }

    private Object open(StubServer.Call call) {
        Store.User me = store.caller(call);
        Request r = mine(call, me);
        if (!r.closed) {
            throw new StubServer.ApiException("CHAT_IS_ALREADY_OPENED", "This chat is open.");
        }
        if (r.closedBy != me.id) {
            throw new StubServer.ApiException("REQUEST_CLOSED_BY_USER", "The other side closed this chat.");
        }
        r.closed = false;
        r.closedBy = 0;
        return closeState(r);
    }

    private Object delete(StubServer.Call call) {
        Store.User me = store.caller(call);
        Request r = mine(call, me);
        r.deletedFor.add(me.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("deleted", true);
        return m;
    }

    // ---- blocking users ----

    private Store.User user(StubServer.Call call) {
        String id = call.require("id");
        Store.User u = id.matches("\\d+") ? store.users.get(Long.parseLong(id)) : null;
        if (u == null) {
            throw new StubServer.ApiException("USER_ID_INVALID", "No such user.");
        }
        return u;
    }

    private Object block(StubServer.Call call) {
        Store.User me = store.caller(call);
        Store.User other = user(call);
        blocks.computeIfAbsent(me.id, k -> new HashSet<>()).add(other.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userBlocked", true);
        m.put("id", other.id);
        return m;
    }

    private Object unblock(StubServer.Call call) {
        Store.User me = store.caller(call);
        Store.User other = user(call);
        if (!blocked(me, other)) {
            throw new StubServer.ApiException("USER_IS_ALREADY_UNBLOCKED", "This user is not blocked.");
        }
        blocks.get(me.id).remove(other.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userBlocked", false);
        m.put("id", other.id);
        return m;
    }

    // ---- rendering ----

    /** The other side as the caller sees him (DetailsRequest.userInfo). */
    Map<String, Object> userInfo(Store.User me, Store.User u) {
        CatalogueRoutes.Member member = server.catalogue.network(me).get(u.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("contactId", u.id);
        m.put("contact", u.phone);
        m.put("country", u.country);
        if (u.name != null) {
            m.put("contactName", u.name);
        }
        m.put("foundInContacts", CatalogueRoutes.knows(me, u));
        if (member != null && member.via != null) {
            m.put("friendOf", member.via.phone);
            m.put("friendContactId", member.via.id);
        } else {
            m.put("friendContactId", 0);
        }
        m.put("profileImageCrc32", u.profileImageCrc32 != null ? u.profileImageCrc32 : "");
        m.put("isAvatar", u.isAvatar);
        m.put("status", u.deleted ? USER_DELETED : 0);
        double[] response = response(u);
        m.put("responseRate", response[0]);
        m.put("responseTime", response[1]);
        return m;
    }

    /**
     * Of the requests this user received: the share he answered (%), and the mean seconds from a request
     * to his first answer (a message or a contact).
     */
    double[] response(Store.User user) {
        int received = 0;
        int answered = 0;
        long waited = 0;
        for (Request r : requests.values()) {
            if (r.to != user) {
                continue;
            }
            received++;
            long first = r.tsContact;
            for (Msg m : r.messages) {
                if (m.from == user.id && (first == 0 || m.ts < first)) {
                    first = m.ts;
                }
            }
            if (first > 0) {
                answered++;
                waited += first - r.created;
            }
        }
        return new double[] {received > 0 ? 100.0 * answered / received : 0.0, answered > 0 ? (double) waited / answered : 0.0};
    }

    /** The requests answered with a contact that this user asked (asker) or answered (recommender). */
    int answeredWithContact(Store.User user, boolean asker) {
        int count = 0;
        for (Request r : requests.values()) {
            if (r.contactNumber != null && (asker ? r.from : r.to) == user) {
                count++;
            }
        }
        return count;
    }

    /** A request as one of its sides sees it (DetailsRequest). */
    Map<String, Object> json(Store.User me, Request r) {
        Store.User other = r.other(me);
        CatalogueRoutes.Profession p = CatalogueRoutes.profession(r.professionId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("connId", r.connId);
        m.put("requestType", me == r.from ? "from" : "to");
        m.put("fromUserId", r.from.id);
        m.put("toUserId", r.to.id);
        m.put("userInfo", userInfo(me, other));
        m.put("created", r.created);
        m.put("lastUpdate", r.lastUpdate);
        m.put("tsServer", now());
        m.put("expiredOn", r.expiredOn);
        if (r.optionalMessage != null) {
            m.put("optionalMessage", r.optionalMessage);
        }
        if (r.lastMessage != null) {
            m.put("lastMessage", r.lastMessage);
        }
        m.put("msgCount", r.messages.size());
        m.put("msgNew", r.unread.getOrDefault(me.id, 0));
        m.put("blocked", blocked(other, me));
        m.put("userBlocked", blocked(me, other) ? 1 : 0);
        m.put("closed", r.closed);
        m.put("closedBy", r.closedBy);
        m.put("professionTitle", p != null ? p.title : "");
        m.put("professionKeyword", p != null ? p.keyword : "");
        m.put("categoryId", p != null ? p.categoryId : 0);
        m.put("imgId", r.professionId);
        m.put("showContactAfter", r.showContactAfter);
        m.put("showRatingAfter", r.showRatingAfter);
        m.put("rating", r.rating);
        if (r.review != null) {
            m.put("review", r.review);
            m.put("tsRating", r.tsRating);
        }
        if (r.from.country != null) {
            m.put("fromUserCountry", r.from.country);
        }
        if (r.contactNumber != null) {
            m.put("contactNumber", r.contactNumber);
            m.put("contactName", r.contactName);
            m.put("contactMsg", r.contactMsg);
            m.put("tsContact", r.tsContact);
            m.put("contactNotifiedBySMS", r.contactNotifiedBySMS);
        }
        return m;
    }

    // ---- test access (through StubServer) ----

    /** Opens a request from one user to another on the owner's connection for a profession (or his first one). */
    long open(String fromPhone, String toPhone, long professionId, String msg) {
        Store.User from = store.userByPhone(CatalogueRoutes.digits(fromPhone));
        Store.User to = store.userByPhone(CatalogueRoutes.digits(toPhone));
        long connId = to.id;
        for (Store.Connection c : to.professions) {
            if (c.professionId == professionId) {
                connId = c.id;
            }
        }
        return open(from, connId, msg, null).id;
    }

    /** The request as the user with this phone sees it, or null when it is not in his list. */
    Map<String, Object> seenBy(String phone, long requestId) {
        Store.User me = store.userByPhone(CatalogueRoutes.digits(phone));
        Request r = requests.get(requestId);
        return r != null && listOf(me).contains(r) ? json(me, r) : null;
    }
}
