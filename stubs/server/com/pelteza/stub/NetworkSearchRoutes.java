/*
 * Part of the stand-in backend (see StubServer): who in the caller's network knows a profession
 * (/app/search/byprofessionid/{id}, paged SearchResults computed from the network's connections
 * and the ratings their requests got), and a profession the caller adds with a contact he
 * recommends (/account/professions/add) (api.md §2.2 #9, §2.3 #28, §5.4).
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NetworkSearchRoutes {

    /** Results per page of /app/search/byprofessionid. */
    static final int PER_PAGE = 10;

    private final StubServer server;
    private final Store store;

    NetworkSearchRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/app/search/byprofessionid/{professionid}", this::byProfessionId);
        server.route("POST", "/account/professions/add", this::addProfession);
    }

    /** The connections for a profession of the people in my network (not blocked either way), one page of them. */
    private Object byProfessionId(StubServer.Call call) {
        Store.User me = store.caller(call);
        String id = call.require("professionid");
        CatalogueRoutes.Profession p = id.matches("\\d+") ? CatalogueRoutes.profession(Long.parseLong(id)) : null;
        if (p == null) {
            throw new StubServer.ApiException("PROFESSION_ID_INVALID", "Unknown profession: " + id);
        }
        RequestRoutes requests = server.requestRoutes;
        List<Map<String, Object>> all = new ArrayList<>();
        for (CatalogueRoutes.Member m : server.catalogue.network(me).values()) {
            if (requests.blocked(m.user, me) || requests.blocked(me, m.user)) {
                continue;
            }
            for (Store.Connection c : m.user.professions) {
                if (c.professionId == p.id) {
                    all.add(result(me, m.user, c, p));
                }
            }
        }
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        String n = call.get("pagenum");
        int page = n != null && n.matches("\\d+") ? Math.max(1, Integer.parseInt(n)) : 1;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("pageCurrent", page);
        r.put("pagesTotal", pages);
        r.put("results", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * PER_PAGE), Math.min(all.size(), page * PER_PAGE))));
        return r;
    }

    /** A connection as a SearchResult: its votes, reviews and mean rating from the requests rated on it. */
    private Map<String, Object> result(Store.User me, Store.User owner, Store.Connection c, CatalogueRoutes.Profession p) {
        int votes = 0;
        int reviews = 0;
        int sum = 0;
        boolean requested = false;
        long now = RequestRoutes.now();
        for (RequestRoutes.Request q : server.requestRoutes.requests.values()) {
            if (q.connId != c.id) {
                continue;
            }
            if (q.rating > 0) {
                votes++;
                sum += q.rating;
                reviews += q.review != null && !q.review.isEmpty() ? 1 : 0;
            }
            requested |= q.from == me && !q.closed && !q.deletedFor.contains(me.id) && !q.expired(now);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("lang", "en");
        info.put("imgId", p.id);
        info.put("id", p.id);
        info.put("keyword", p.keyword);
        info.put("title", p.title);
        info.put("categoryId", p.categoryId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("rating", votes > 0 ? (float) sum / votes : 0f);
        m.put("reviews", reviews);
        m.put("votesCount", votes);
        m.put("professionInfo", info);
        m.put("userInfo", server.requestRoutes.userInfo(me, owner));
        m.put("alreadyRequested", requested);
        m.put("hasPhoto", owner.profileImageCrc32 != null);
        m.put("hasLocalPhoto", false);
        return m;
    }

    /** Adds one profession the caller knows, with the contact he recommends for it (replacing his entry for it). */
    private Object addProfession(StubServer.Call call) {
        Store.User me = store.caller(call);
        String id = call.require("professionid");
        if (!id.matches("\\d+") || CatalogueRoutes.profession(Long.parseLong(id)) == null) {
            throw new StubServer.ApiException("PROFESSION_ID_INVALID", "Unknown profession: " + id);
        }
        long professionId = Long.parseLong(id);
        String phone = CatalogueRoutes.digits(call.get("contactnumber"));
        String name = call.get("contactname");
        me.professions.removeIf(c -> c.professionId == professionId);
        me.inactiveProfessions.removeIf(c -> c.professionId == professionId);
        me.professions.add(store.newConnection(professionId, phone.isEmpty() ? null : phone,
                name == null || name.isEmpty() ? null : name));
        return server.catalogue.professionsAnswer(me);
    }
}
