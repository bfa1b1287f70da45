/*
 * Part of the stand-in backend (see StubServer): search. A keyword matches the professions whose
 * title or keyword holds it and the people of the caller's network whose name holds it; the answer
 * is the connections (recommendations) of the people in his network for those professions, or of
 * those people, each with the ratings its requests got. Every searched keyword
 * is counted for the most popular searches.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SearchRoutes {

    /** Results per page of /app/search. */
    static final int PER_PAGE = 10;

    private final StubServer server;
    private final Store store;

    SearchRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/app/search", this::search);
        server.route("GET", "/app/search/suggestions", this::suggestions);
    }

    private static String keyword(StubServer.Call call) {
        String keyword = call.require("keyword").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            throw new StubServer.ApiException("KEYWORD_PARAM_MISSING", "Please type what you are looking for.");
        }
        return keyword;
    }

    private static boolean matches(CatalogueRoutes.Profession p, String keyword) {
        return p.title.toLowerCase(Locale.ROOT).contains(keyword) || p.keyword.contains(keyword);
    }

    private Object search(StubServer.Call call) {
        Store.User me = store.caller(call);
        String keyword = keyword(call);
        store.searchCounts.merge(keyword, 1, Integer::sum);
        List<Map<String, Object>> found = new ArrayList<>();
        for (CatalogueRoutes.Member m : server.catalogue.network(me).values()) {
            Store.User u = m.user;
            if (u == me || server.requestRoutes.blocked(u, me) || server.requestRoutes.blocked(me, u)) {
                continue;
            }
            boolean person = u.name != null && u.name.toLowerCase(Locale.ROOT).contains(keyword);
            for (Store.Connection c : u.professions) {
                CatalogueRoutes.Profession p = CatalogueRoutes.profession(c.professionId);
                if (person || matches(p, keyword)) {
                    found.add(result(me, u, c, p));
                }
            }
        }
        return page(call, found);
    }

    /** One page (pagenum, from 1) of the results, with the page count (SearchResponse). */
    static Map<String, Object> page(StubServer.Call call, List<Map<String, Object>> all) {
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        String n = call.get("pagenum");
        int page = n != null && n.matches("\\d+") ? Math.max(1, Integer.parseInt(n)) : 1;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("pageCurrent", page);
        r.put("pagesTotal", pages);
        r.put("results", new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * PER_PAGE),
                Math.min(all.size(), page * PER_PAGE))));
        return r;
    }

    /** A connection as a search result (SearchResult), rated by the requests made on it (ReviewRoutes). */
    Map<String, Object> result(Store.User me, Store.User owner, Store.Connection c, CatalogueRoutes.Profession p) {
        Map<String, Object> rated = new LinkedHashMap<>();
        server.reviewRoutes.aggregates(rated, c.id);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("lang", "en");
        info.put("imgId", p.id);
        info.put("id", p.id);
        info.put("keyword", p.keyword);
        info.put("title", p.title);
        info.put("categoryId", p.categoryId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("rating", ((Double) rated.get("r")).floatValue());
        m.put("reviews", rated.get("w"));
        m.put("votesCount", rated.get("v"));
        m.put("professionInfo", info);
        m.put("userInfo", server.requestRoutes.userInfo(me, owner));
        m.put("alreadyRequested", server.requestRoutes.requested(me, c.id));
        m.put("hasPhoto", owner.profileImageCrc32 != null);
        return m;
    }

    /** The professions whose keyword or title starts with the keyword, then those holding it, as Keywords. */
    private Object suggestions(StubServer.Call call) {
        store.caller(call);
        String keyword = keyword(call);
        List<CatalogueRoutes.Profession> matched = new ArrayList<>();
        for (CatalogueRoutes.Profession p : CatalogueRoutes.PROFESSIONS) {
            if (p.keyword.startsWith(keyword) || p.title.toLowerCase(Locale.ROOT).startsWith(keyword)) {
                matched.add(p);
            }
        }
        for (CatalogueRoutes.Profession p : CatalogueRoutes.PROFESSIONS) {
            if (!matched.contains(p) && matches(p, keyword)) {
                matched.add(p);
            }
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (CatalogueRoutes.Profession p : matched) {
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("k", p.keyword);
            k.put("i", p.id);
            k.put("s", p.title);
            k.put("c", CatalogueRoutes.category(p.categoryId).title);
            results.add(k);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("keyword", keyword);
        r.put("results", results);
        return r;
    }
}
