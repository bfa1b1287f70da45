/*
 * Part of the stand-in backend (see StubServer): who in the caller's network knows a profession
 * (/app/search/byprofessionid/{id}, paged SearchResults computed from the network's connections
 * and the ratings their requests got), and a profession the caller adds with a contact he
 * recommends (/account/professions/add).
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NetworkSearchRoutes {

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
                    all.add(server.searchRoutes.result(me, m.user, c, p));
                }
            }
        }
        return SearchRoutes.page(call, all);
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
