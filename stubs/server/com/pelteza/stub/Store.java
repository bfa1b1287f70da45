/*
 * Part of the stand-in backend (see StubServer): the data it holds in memory, and who is calling.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    /** An account: a full one (verified phone) or a preview one (made from a device id). */
    static class User {
        long id;
        String token;
        boolean preview;
        String phone;
        String deviceId;
        String country;
        String lang = "en";
        String name;
        boolean regCompleted;
        /** His city (CityRoutes' list; 0: none chosen yet), its name and area. */
        long cityId;
        String city;
        String area;
        /** When the account was made (s). */
        long createdOn = System.currentTimeMillis() / 1000;
        /** The account was deleted (SettingsRoutes); the requests he was in still name him. */
        boolean deleted;
        /** The uploaded phone book: international digits (CatalogueRoutes builds the network from it). */
        List<String> phoneBook = new ArrayList<>();
        /** The professions he knows, each with its specialist's contact: his connections. */
        List<Connection> professions = new ArrayList<>();
        /** Professions he had and removed, kept with their contacts (professions_inactive). */
        List<Connection> inactiveProfessions = new ArrayList<>();
        /** The photo (uploaded JPEG or preset PNG) served at the avatar URLs; crc32 of its bytes. */
        byte[] photo;
        String profileImageCrc32;
        boolean isAvatar;
        /** The GCM token the app sent (/account/push/update; last one wins); pushes go to it. */
        String pushToken;
        /** When he last pinged (/app/ping, s), and the position he sent then (null when unknown). */
        long lastSeen;
        String lastLat;
        String lastLong;
    }

    /** A recommendation: a profession a user knows, with the specialist's phone and name (a "connection"). */
    static class Connection {
        long id;
        long professionId;
        String phone;
        String name;
    }

    private long nextConnectionId = 1;

    Connection newConnection(long professionId, String phone, String name) {
        Connection c = new Connection();
        c.id = nextConnectionId++;
        c.professionId = professionId;
        c.phone = phone;
        c.name = name;
        return c;
    }

    /** Every keyword searched (/app/search), with how often: the most popular searches. */
    final Map<String, Integer> searchCounts = new LinkedHashMap<>();

    /** A sign-up in progress: the phone, and the code the server sent it by SMS. */
    static class PendingRegistration {
        String hash;
        String phone;
        String country;
        String lang;
        String code;
        long expiresAt;
    }

    final Map<String, PendingRegistration> registrations = new LinkedHashMap<>();

    final Map<Long, User> users = new LinkedHashMap<>();
    private long nextUserId = 1000;

    User newUser(boolean preview) {
        User user = new User();
        user.id = nextUserId++;
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.preview = preview;
        users.put(user.id, user);
        return user;
    }

    User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The calling user, by the authtoken the app adds to every call. */
    User caller(StubServer.Call call) {
        String token = call.get("authtoken");
        if (token == null || token.isEmpty()) {
            throw new StubServer.ApiException("AUTHTOKEN_PARAM_MISSING", "Please sign in again.");
        }
        for (User user : users.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        throw new StubServer.ApiException("AUTHORIZATION_FAILED", "Your session has ended. Please sign in again.");
    }
}
