/*
 * Part of the stand-in backend (see StubServer): the settings screens' routes — deleting the account,
 * the blocked users' list and the profile's language.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SettingsRoutes {

    private final StubServer server;
    private final Store store;

    SettingsRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/account/delete", this::delete);
        server.route("GET", "/users/blocked", this::blocked);
        server.route("POST", "/account/settings/update", this::update);
    }

    /** Deletes the caller's account when the phone given is his own: deleted 1, else 0. */
    private Object delete(StubServer.Call call) {
        Store.User me = store.caller(call);
        String phone = call.require("phone").replaceAll("[^0-9]", "");
        boolean match = phone.equals(me.phone);
        if (match) {
            delete(me);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("phone", phone);
        r.put("deleted", match ? 1 : 0);
        return r;
    }

    void delete(Store.User user) {
        store.users.remove(user.id);
        user.deleted = true;
        server.requestRoutes.blocks.remove(user.id);
        for (Set<Long> blocked : server.requestRoutes.blocks.values()) {
            blocked.remove(user.id);
        }
    }

    void block(Store.User user, Store.User other) {
        server.requestRoutes.blocks.computeIfAbsent(user.id, k -> new HashSet<>()).add(other.id);
    }

    /** The users the caller blocked, as he sees them (UserInfo). */
    private Object blocked(StubServer.Call call) {
        Store.User me = store.caller(call);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long id : server.requestRoutes.blocks.getOrDefault(me.id, new HashSet<Long>())) {
            Store.User other = store.users.get(id);
            if (other != null) {
                users.add(server.requestRoutes.userInfo(me, other));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("count", users.size());
        r.put("blockedUsers", users);
        return r;
    }

    /** Applies the language or full name given; answers the profile (/account/settings/). */
    private Object update(StubServer.Call call) {
        Store.User me = store.caller(call);
        if (call.get("lang") != null) {
            me.lang = call.get("lang");
        }
        if (call.get("fullname") != null) {
            me.name = call.get("fullname");
        }
        return server.account.settings(call);
    }
}
