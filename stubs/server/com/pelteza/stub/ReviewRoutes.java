/*
 * Part of the stand-in backend (see StubServer): reviews of connections, computed from the
 * requests that carry the requester's rating (RequestRoutes). Every rating counts in a
 * connection's votes and mean rating; those with text are its reviews.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReviewRoutes {

    /** Reviews per page of /requests/reviews/{connid}. */
    static final int PER_PAGE = 10;

    private final StubServer server;
    private final Store store;

    ReviewRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/requests/reviews/{connid}", this::reviews);
    }

    /** The rated requests on these connections, newest rating first. */
    List<RequestRoutes.Request> rated(Set<Long> connIds) {
        List<RequestRoutes.Request> list = new ArrayList<>();
        for (RequestRoutes.Request r : server.requestRoutes.requests.values()) {
            if (r.rating > 0 && connIds.contains(r.connId)) {
                list.add(r);
            }
        }
        list.sort((a, b) -> a.tsRating != b.tsRating ? Long.compare(b.tsRating, a.tsRating) : Long.compare(b.id, a.id));
        return list;
    }

    static boolean hasText(RequestRoutes.Request r) {
        return r.review != null && !r.review.trim().isEmpty();
    }

    /** A connection's aggregates as CloudConnection/SearchResult carry them: v votes, w reviews, r mean rating. */
    void aggregates(Map<String, Object> j, long connId) {
        Set<Long> ids = new HashSet<>();
        ids.add(connId);
        int votes = 0;
        int reviews = 0;
        int sum = 0;
        for (RequestRoutes.Request r : rated(ids)) {
            votes++;
            sum += r.rating;
            reviews += hasText(r) ? 1 : 0;
        }
        j.put("v", votes);
        j.put("w", reviews);
        j.put("r", votes > 0 ? (double) sum / votes : 0.0);
    }

    /** connid is a connection, or a user (some callers send user ids): then all his connections. */
    private Object reviews(StubServer.Call call) {
        Store.User me = store.caller(call);
        String connid = call.require("connid");
        long id = connid.matches("\\d+") ? Long.parseLong(connid) : -1;
        Set<Long> ids = new HashSet<>();
        for (Store.User u : store.users()) {
            for (Store.Connection c : u.professions) {
                if (c.id == id || u.id == id) {
                    ids.add(c.id);
                }
            }
        }
        List<RequestRoutes.Request> rated = rated(ids);
        List<RequestRoutes.Request> withText = new ArrayList<>();
        int sum = 0;
        for (RequestRoutes.Request r : rated) {
            sum += r.rating;
            if (hasText(r)) {
                withText.add(r);
            }
        }
        int pages = Math.max(1, (withText.size() + PER_PAGE - 1) / PER_PAGE);
        String p = call.get("pagenum");
        int page = p != null && p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(withText.size(), page * PER_PAGE); i++) {
            RequestRoutes.Request r = withText.get(i);
            CatalogueRoutes.Profession prof = CatalogueRoutes.profession(r.professionId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("postedBy", server.requestRoutes.userInfo(me, r.from));
            m.put("text", r.review);
            m.put("rating", r.rating);
            m.put("timestamp", r.tsRating);
            m.put("professionTitle", prof != null ? prof.title : "");
            m.put("professionKeyword", prof != null ? prof.keyword : "");
            m.put("requestId", String.valueOf(r.id));
            items.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reviews", items);
        r.put("pageCurrent", page);
        r.put("pagesTotal", pages);
        r.put("globalReviews", withText.size());
        r.put("globalVotes", rated.size());
        r.put("globalRating", rated.isEmpty() ? 0f : (float) sum / rated.size());
        return r;
    }

    // ---- test access (through StubServer) ----

    /** The requester rates the request (1-5) with an optional review, as /requests/{id}/rate does. */
    void rate(long requestId, int rating, String review) {
        RequestRoutes.Request r = server.requestRoutes.requests.get(requestId);
        r.rating = rating;
        r.review = review;
        r.tsRating = RequestRoutes.now();
        r.showRatingAfter = r.messages.size();
    }
}
