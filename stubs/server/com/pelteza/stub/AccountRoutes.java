/*
 * Part of the stand-in backend (see StubServer): sign-up and sign-in. The server stands in for the
 * SMS gateway too: it makes a random code for each sign-up and prints the message it would send.
 */
package com.pelteza.stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves account routes on the server it is built with and shares that server's store. The
 * register route covers sign-up in three ways. In demo mode, or with neither phone nor hash, it
 * signs in a preview account that it finds or makes by device id. Without an SMS code, it files a
 * six-digit code under a random hash; the code is valid for ten minutes and is printed to standard
 * output. With hash and code, it drops that registration and signs in the phone's user, else the
 * preview account holding the sent token, else a new user.
 */
class AccountRoutes {

    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private final StubServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("POST", "/account/register", this::register);
        server.route("GET", "/account/login", this::login);
        server.route("POST", "/account/contacts/update", this::updateContacts);
        server.route("GET", "/account/settings/", this::settings);
    }

    /** One route, three operations: a preview account (device id only), step 1 (phone) and step 2 (SMS code). */
    private Object register(StubServer.Call call) {
        if (call.demo || (call.get("phone") == null && call.get("hash") == null)) {
            return previewAccount(call);
        }
        if (call.get("smscode") == null) {
            return sendCode(call);
        }
        return verifyCode(call);
    }

    private Object previewAccount(StubServer.Call call) {
        String deviceId = call.require("deviceid");
        Store.User user = null;
        for (Store.User u : store.users()) {
            if (u.preview && deviceId.equals(u.deviceId)) {
                user = u;
            }
        }
        if (user == null) {
            user = store.newUser(true);
            user.deviceId = deviceId;
        }
        user.lang = call.get("lang") != null ? call.get("lang") : user.lang;
        user.country = call.get("country");
        return signedIn(user);
    }

    private Object sendCode(StubServer.Call call) {
        String phone = call.require("phone").replaceAll("[^0-9]", "");
        Store.PendingRegistration reg = new Store.PendingRegistration();
        reg.hash = UUID.randomUUID().toString().replace("-", "");
        reg.phone = phone;
        reg.country = call.get("country");
        reg.lang = call.get("lang");
        reg.code = String.format("%06d", random.nextInt(1000000));
        reg.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
        store.registrations.put(reg.hash, reg);
        System.out.println("SMS: code for +" + phone + ": " + reg.code);
        Store.User existing = store.userByPhone(phone);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("hash", reg.hash);
        r.put("regCompleted", existing != null && existing.regCompleted);
        return r;
    }

    private Object verifyCode(StubServer.Call call) {
        Store.PendingRegistration reg = store.registrations.get(call.require("hash"));
        if (reg == null) {
            throw new StubServer.ApiException("HASH_INVALID", "This sign-up is unknown. Please enter your number again.");
        }
        if (System.currentTimeMillis() > reg.expiresAt) {
            throw new StubServer.ApiException("SMSCODE_EXPIRED", "The code has expired. A new one is on its way.");
        }
        if (!reg.code.equals(call.require("smscode"))) {
            throw new StubServer.ApiException("SMSCODE_INVALID", "The code is not correct.");
        }
        store.registrations.remove(reg.hash);
        Store.User user = store.userByPhone(reg.phone);
        boolean phoneAdded = false;
        if (user == null) {
            String token = call.get("authtoken");
            for (Store.User u : store.users()) {
                if (u.preview && u.token.equals(token)) {
                    user = u;
                }
            }
            if (user == null) {
                user = store.newUser(false);
            } else {
                // the preview account the request came from keeps its id, token and data, now with the phone
                phoneAdded = true;
            }
            user.preview = false;
            user.phone = reg.phone;
        }
        if (call.get("deviceid") != null) {
            user.deviceId = call.get("deviceid");
        }
        user.country = reg.country != null ? reg.country : call.get("country");
        user.lang = reg.lang != null ? reg.lang : user.lang;
        Map<String, Object> r = signedIn(user);
        r.put("phoneAdded", phoneAdded);
        return r;
    }

    private Map<String, Object> signedIn(Store.User user) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", String.valueOf(user.id));
        r.put("authtoken", user.token);
        r.put("lang", user.lang);
        r.put("country", user.country);
        r.put("apiBaseUrl", server.baseUrl());
        r.put("minFoundProfessions", 1);
        r.put("maxFoundProfessions", 10);
        r.put("minRequiredProfessions", 1);
        r.put("minFriendsRequired", 0);
        r.put("regCompleted", user.regCompleted);
        r.put("totalRequests", server.requestRoutes.listOf(user).size());
        return r;
    }

    /** Signs a known phone in again (the app's session recovery). */
    private Object login(StubServer.Call call) {
        Store.User user = store.userByPhone(call.require("phone").replaceAll("[^0-9]", ""));
        if (user == null || !user.token.equals(call.get("authtoken"))) {
            throw new StubServer.ApiException("AUTHORIZATION_FAILED", "Please sign in again.");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", String.valueOf(user.id));
        r.put("authtoken", user.token);
        r.put("apiBaseUrl", server.baseUrl());
        r.put("country", user.country);
        r.put("regCompleted", user.regCompleted);
        return r;
    }

    /**
     * Stores the caller's phone book (comma-joined international digits): the network is built from it.
     * Answers how many numbers it holds, the most recommended professions overall (defaultProfessions)
     * and, for each number of the phone book that someone recommends as a specialist, that profession
     * with the number (suggestedProfessions).
     */
    private Object updateContacts(StubServer.Call call) {
        Store.User user = store.caller(call);
        List<String> phones = new ArrayList<>();
        for (String phone : (call.get("phones") != null ? call.get("phones") : "").split(",")) {
            String digits = phone.replaceAll("[^0-9]", "");
            if (!digits.isEmpty() && !phones.contains(digits)) {
                phones.add(digits);
            }
        }
        user.phoneBook = phones;
        Map<Long, Integer> counts = CatalogueRoutes.connectionCounts(store.users());
        List<Long> popular = new ArrayList<>(counts.keySet());
        popular.sort((a, b) -> counts.get(b) - counts.get(a));
        List<Map<String, Object>> suggested = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Store.User other : store.users()) {
            for (Store.Connection c : other.professions) {
                String digits = c.phone == null ? "" : c.phone.replaceAll("[^0-9]", "");
                if (other != user && phones.contains(digits) && !seen.contains(c.professionId + "," + digits)) {
                    seen.add(c.professionId + "," + digits);
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("id", c.professionId);
                    s.put("contactNumber", digits);
                    suggested.add(s);
                }
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", user.id);
        r.put("totalContacts", phones.size());
        r.put("defaultProfessions", new ArrayList<>(popular.subList(0, Math.min(10, popular.size()))));
        r.put("suggestedProfessions", suggested);
        return r;
    }

    /** The caller's profile and statistics (UpdateProfileResponse), from what the server holds. */
    Object settings(StubServer.Call call) {
        Store.User user = store.caller(call);
        List<Store.User> friends = server.catalogue.friends(user);
        int recommendations = 0;
        for (Store.User friend : friends) {
            recommendations += friend.professions.size();
        }
        Map<String, Object> r = new LinkedHashMap<>(server.catalogue.professionsAnswer(user));
        r.put("totalFriends", friends.size());
        r.put("totalProfessions", user.professions.size());
        r.put("totalRecommendations", recommendations);
        r.put("peopleGotHelp", server.requestRoutes.answeredWithContact(user, false));
        r.put("peopleProvidedHelp", server.requestRoutes.answeredWithContact(user, true));
        double[] response = server.requestRoutes.response(user);
        r.put("responseRate", response[0]);
        r.put("responseTime", response[1]);
        r.put("profileImageCrc32", user.profileImageCrc32);
        r.put("fullname", user.name);
        CityRoutes.City city = server.cityRoutes.byId(user.cityId);
        if (city != null) {
            r.put("locId", city.id);
            r.put("locName", city.name);
            r.put("locArea", city.area);
            r.put("locCountry", city.country());
            r.put("locCountryCode", city.countryCode);
            r.put("locObject", "city");
        }
        r.put("lang", user.lang);
        r.put("createdOn", user.createdOn);
        return r;
    }

    /** The code the server "sent" to a phone in its latest sign-up, as its user reads it off the SMS. */
    String smsCode(String phone) {
        String code = null;
        for (Store.PendingRegistration reg : store.registrations.values()) {
            if (reg.phone.equals(phone)) {
                code = reg.code;
            }
        }
        return code;
    }
}
