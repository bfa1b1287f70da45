/*
 * Part of the stand-in backend (see StubServer): the catalogue of categories and professions the
 * server holds, the icons it names (solid-colour PNGs it makes itself, one colour per category),
 * the users' professions, and their network: friends are the users whose phone is in my phone book
 * or who have mine; others are the friends of my friends.
 */
package com.pelteza.stub;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class CatalogueRoutes {

    /** As /account/register answers them (minRequiredProfessions, maxFoundProfessions) and /app/init (nameRequired, avatarRequiredBeforeReg). */
    static final int MIN_REQUIRED_PROFESSIONS = 1;
    static final int MAX_FOUND_PROFESSIONS = 10;
    static final boolean NAME_REQUIRED = true;
    static final boolean AVATAR_REQUIRED_BEFORE_REG = false;

    static final int REVISION = 3;
    static final int ICON_SIZE = 48;

    static class Category {
        final long id;
        final String title;
        final String color;

        Category(long id, String title, String color) {
            this.id = id;
            this.title = title;
            this.color = color;
        }
    }

    static class Profession {
        final long id;
        final long categoryId;
        final String title;
        final String keyword;
        /** Words that spot the profession in a contact's name (comma list, as the app splits it). */
        final String regEx;

        Profession(long id, long categoryId, String title, String keyword, String regEx) {
            this.id = id;
            this.categoryId = categoryId;
            this.title = title;
            this.keyword = keyword;
            this.regEx = regEx;
        }
    }

    static final List<Category> CATEGORIES = Arrays.asList(
            new Category(1, "Home and repairs", "3F51B5"),
            new Category(2, "Health", "E91E63"),
            new Category(3, "Beauty", "9C27B0"),
            new Category(4, "Cars", "FF9800"),
            new Category(5, "Lessons", "009688"),
            new Category(6, "Pets", "795548"));

    static final List<Profession> PROFESSIONS = Arrays.asList(
            new Profession(101, 1, "Plumber", "plumber", "plumber,Plumber,plumbing,Plumbing"),
            new Profession(102, 1, "Electrician", "electrician", "electrician,Electrician,electric,Electric"),
            new Profession(103, 1, "Handyman", "handyman", "handyman,Handyman,odd jobs,Odd Jobs"),
            new Profession(104, 1, "Painter", "painter", "painter,Painter,decorator,Decorator"),
            new Profession(105, 1, "Locksmith", "locksmith", "locksmith,Locksmith,locks,Locks"),
            new Profession(106, 1, "Plumber", "boiler repair", "boiler,Boiler"),
            new Profession(201, 2, "Dentist", "dentist", "dentist,Dentist,dental,Dental"),
            new Profession(202, 2, "Physiotherapist", "physiotherapist", "physiotherapist,Physiotherapist,physio,Physio"),
            new Profession(203, 2, "Family doctor", "doctor", "doctor,Doctor,Dr,GP"),
            new Profession(204, 2, "Optician", "optician", "optician,Optician,optics,Optics"),
            new Profession(205, 2, "Dentist", "orthodontist", "orthodontist,Orthodontist"),
            new Profession(301, 3, "Hairdresser", "hairdresser", "hairdresser,Hairdresser,hair,Hair"),
            new Profession(302, 3, "Barber", "barber", "barber,Barber"),
            new Profession(303, 3, "Manicurist", "manicurist", "manicurist,Manicurist,nails,Nails"),
            new Profession(304, 3, "Make-up artist", "makeup", "make-up,Make-up,makeup,Makeup"),
            new Profession(401, 4, "Car mechanic", "mechanic", "mechanic,Mechanic,garage,Garage"),
            new Profession(402, 4, "Driving instructor", "driving instructor", "driving instructor,Driving instructor,Driving Instructor"),
            new Profession(403, 4, "Tyre fitter", "tyres", "tyres,Tyres,tyre,Tyre"),
            new Profession(501, 5, "Maths tutor", "tutor", "tutor,Tutor,maths,Maths"),
            new Profession(502, 5, "Piano teacher", "piano", "piano,Piano"),
            new Profession(503, 5, "English teacher", "english teacher", "english teacher,English teacher,English Teacher"),
            new Profession(601, 6, "Vet", "vet", "vet,Vet,veterinarian,Veterinarian"),
            new Profession(602, 6, "Dog walker", "dog walker", "dog walker,Dog walker,Dog Walker"),
            new Profession(603, 6, "Pet groomer", "groomer", "groomer,Groomer,grooming,Grooming"));

    /** A person of my network, and the friend who links me to him (null for a friend of mine). */
    static class Member {
        final Store.User user;
        final Store.User via;

        Member(Store.User user, Store.User via) {
            this.user = user;
            this.via = via;
        }
    }

    private final StubServer server;
    private final Store store;
    private final Gson gson = new Gson();
    /** Lists the server answered, by their crc32: the base of the next update (add/update/remove). */
    private final Map<String, List<Map<String, Object>>> snapshots = new LinkedHashMap<>();

    CatalogueRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
        server.route("GET", "/data/categories", this::categories);
        server.route("GET", "/data/professions", this::allProfessions);
        server.route("GET", "/data/professions/{ids}", this::professionsByIds);
        server.route("GET", "/app/resources", this::resources);
        server.route("GET", "/res/cat/{name}", this::categoryIcon);
        server.route("GET", "/res/prof/{variant}/{name}", this::professionIcon);
        server.route("GET", "/cloud/categories", this::cloudCategories);
        server.route("GET", "/cloud/categories/updates", this::cloudCategoryUpdates);
        server.route("GET", "/cloud/professions/bycategoryid/{categoryid}", this::cloudProfessionsByCategory);
        server.route("GET", "/cloud/professions/mostpopular", this::mostPopular);
        server.route("GET", "/cloud/people/all", this::peopleAll);
        server.route("GET", "/cloud/people/updates", this::peopleUpdates);
        server.route("GET", "/app/dashboard", this::dashboard);
        server.route("POST", "/account/professions/update", this::updateProfessions);
        server.route("POST", "/account/professions/recommended", this::recommended);
        server.route("GET", "/account/finalize", this::finalizeAccount);
    }

    // ---- catalogue ----

    static Profession profession(long id) {
        for (Profession p : PROFESSIONS) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * The common profession a keyword belongs to: the professions of one title share it (the app
     * lists them under that title, and hides an entry whose id is its commonId).
     */
    static int commonId(Profession p) {
        for (int i = 0; i < PROFESSIONS.size(); i++) {
            if (PROFESSIONS.get(i).title.equals(p.title)) {
                return 1000 + i;
            }
        }
        return 0;
    }

    static Category category(long id) {
        for (Category c : CATEGORIES) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Object categories(StubServer.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category c : CATEGORIES) {
            int count = 0;
            for (Profession p : PROFESSIONS) {
                if (p.categoryId == c.id) {
                    count++;
                }
            }
            list.add(categoryJson(c, count));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("categories", list);
        return r;
    }

    private Object allProfessions(StubServer.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (!String.valueOf(REVISION).equals(call.get("revision"))) {
            for (Profession p : PROFESSIONS) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("i", p.id);
                m.put("c", commonId(p));
                m.put("f", p.categoryId);
                m.put("t", p.title);
                m.put("k", p.keyword);
                m.put("l", "en");
                m.put("r", p.regEx);
                m.put("g", p.id);
                list.add(m);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("revision", REVISION);
        r.put("professions", list);
        return r;
    }

    private Object professionsByIds(StubServer.Call call) {
        Map<Long, Integer> counts = connectionCounts(store.users());
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : call.require("ids").split(",")) {
            Profession p = id.trim().matches("\\d+") ? profession(Long.parseLong(id.trim())) : null;
            if (p != null) {
                list.add(professionJson(p, counts.getOrDefault(p.id, 0)));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("professions", list);
        return r;
    }

    // ---- icons ----

    private Object resources(StubServer.Call call) {
        String base = server.baseUrl();
        List<Map<String, Object>> cats = new ArrayList<>();
        for (Category c : CATEGORIES) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("i", c.id);
            m.put("c", c.color);
            m.put("u", base + "/res/cat/" + c.id + ".png");
            m.put("url2", c.id + "_sel.png");
            m.put("s", StubServer.crc32(png(c.color)));
            cats.add(m);
        }
        List<Map<String, Object>> profs = new ArrayList<>();
        for (Profession p : PROFESSIONS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("u", p.id + ".png");
            m.put("i", p.id);
            m.put("s", StubServer.crc32(png(category(p.categoryId).color)));
            profs.add(m);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("baseUrl", base + "/res/prof/plain/");
        r.put("catImgUrl", base + "/res/cat/");
        r.put("profImgNcLUrl", base + "/res/prof/nocircle-low/");
        r.put("profImgNcHUrl", base + "/res/prof/nocircle-high/");
        r.put("profImgCLUrl", base + "/res/prof/circle-low/");
        r.put("profImgCHUrl", base + "/res/prof/circle-high/");
        r.put("catImg", cats);
        r.put("profImg", profs);
        return r;
    }

    /** /res/cat/{id}.png and its alternate {id}_sel.png: the category's colour. */
    private Object categoryIcon(StubServer.Call call) {
        String name = call.require("name");
        Category c = name.matches("\\d+(_sel)?\\.png") ? category(Long.parseLong(name.replaceAll("\\D.*", ""))) : null;
        if (c == null) {
            throw new StubServer.ApiException("NOT_FOUND", "No such image: " + name);
        }
        return new StubServer.Raw("image/png", png(c.color));
    }

    /** /res/prof/{variant}/{imgId}.png: the colour of the profession's category. */
    private Object professionIcon(StubServer.Call call) {
        String name = call.require("name");
        Profession p = name.matches("\\d+\\.png") ? profession(Long.parseLong(name.replace(".png", ""))) : null;
        if (p == null) {
            throw new StubServer.ApiException("NOT_FOUND", "No such image: " + name);
        }
        return new StubServer.Raw("image/png", png(category(p.categoryId).color));
    }

    /** A square PNG of one colour (hex RRGGBB). */
    static byte[] png(String hex) {
        int rgb = Integer.parseInt(hex, 16);
        byte[] raw = new byte[ICON_SIZE * (1 + 3 * ICON_SIZE)];
        for (int y = 0, i = 0; y < ICON_SIZE; y++) {
            raw[i++] = 0;
            for (int x = 0; x < ICON_SIZE; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(ICON_SIZE).putInt(ICON_SIZE)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ---- network ----

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    static boolean knows(Store.User a, Store.User b) {
        for (String p : a.phoneBook) {
            if (!digits(b.phone).isEmpty() && digits(p).equals(digits(b.phone))) {
                return true;
            }
        }
        return false;
    }

    /** Full users linked to u by a phone book, either way. */
    List<Store.User> friends(Store.User u) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User other : store.users()) {
            if (other != u && !other.preview && other.phone != null && (knows(u, other) || knows(other, u))) {
                list.add(other);
            }
        }
        return list;
    }

    /**
     * My friends, then the friends of my friends (with the friend who links us). A preview user
     * with no phone book sees the full users of his country (the stub's choice).
     */
    Map<Long, Member> network(Store.User me) {
        Map<Long, Member> members = new LinkedHashMap<>();
        if (me.preview && me.phoneBook.isEmpty()) {
            for (Store.User u : store.users()) {
                if (!u.preview && u.phone != null && (me.country == null || me.country.equals(u.country))) {
                    members.put(u.id, new Member(u, null));
                }
            }
            return members;
        }
        List<Store.User> friends = friends(me);
        for (Store.User f : friends) {
            members.put(f.id, new Member(f, null));
        }
        for (Store.User f : friends) {
            for (Store.User u : friends(f)) {
                if (u != me && !members.containsKey(u.id)) {
                    members.put(u.id, new Member(u, f));
                }
            }
        }
        return members;
    }

    private List<Store.User> users(Map<Long, Member> network) {
        List<Store.User> list = new ArrayList<>();
        for (Member m : network.values()) {
            list.add(m.user);
        }
        return list;
    }

    private static int level1(Map<Long, Member> network) {
        int n = 0;
        for (Member m : network.values()) {
            if (m.via == null) {
                n++;
            }
        }
        return n;
    }

    /** How many connections each profession has among these users. */
    static Map<Long, Integer> connectionCounts(List<Store.User> users) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (Store.User u : users) {
            for (Store.Connection c : u.professions) {
                counts.merge(c.professionId, 1, Integer::sum);
            }
        }
        return counts;
    }

    private Map<String, Object> personJson(Store.User me, Member m) {
        Store.User u = m.user;
        List<Map<String, Object>> conn = new ArrayList<>();
        for (Store.Connection c : u.professions) {
            Profession p = profession(c.professionId);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("i", c.id);
            j.put("t", p.title);
            j.put("k", p.keyword);
            j.put("c", p.categoryId);
            j.put("p", p.id);
            j.put("z", c.id);
            j.put("g", p.id);
            server.reviewRoutes.aggregates(j, c.id);
            j.put("a", server.requestRoutes.requested(me, c.id));
            conn.add(j);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("z", u.id);
        r.put("n", u.lastSeen);
        r.put("j", m.via != null ? m.via.id : 0);
        r.put("a", knows(me, u));
        r.put("c", u.phone);
        r.put("g", u.lang);
        r.put("d", u.country);
        if (u.city != null) {
            r.put("e", u.city);
        }
        r.put("b", u.id);
        if (m.via != null) {
            r.put("i", m.via.phone);
        }
        double[] response = server.requestRoutes.response(u);
        r.put("k", response[0]);
        r.put("h", u.profileImageCrc32 != null ? u.profileImageCrc32 : "");
        if (u.name != null) {
            r.put("f", u.name);
        }
        r.put("o", u.professions.size());
        r.put("l", response[1]);
        r.put("p", u.isAvatar);
        r.put("conn", conn);
        return r;
    }

    private List<Map<String, Object>> people(Store.User me, Map<Long, Member> network) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Member m : network.values()) {
            items.add(personJson(me, m));
        }
        return items;
    }

    /** The professions recommended in my network, each with its count ("n"). */
    private List<Map<String, Object>> networkProfessions(Map<Long, Member> network, long categoryId) {
        Map<Long, Integer> counts = connectionCounts(users(network));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Profession p : PROFESSIONS) {
            if (counts.containsKey(p.id) && (categoryId < 0 || p.categoryId == categoryId)) {
                list.add(professionJson(p, counts.get(p.id)));
            }
        }
        return list;
    }

    private String crc(List<Map<String, Object>> items) {
        return StubServer.crc32(gson.toJson(items).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Puts into r what the client holding the list of clientCrc needs to hold items: nothing when
     * it is the same list, the changes against a list answered before, or else the whole list.
     */
    private void changes(Map<String, Object> r, String clientCrc, List<Map<String, Object>> items, String idKey) {
        String crc = crc(items);
        snapshots.put(crc, items);
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> add = new ArrayList<>();
        List<Map<String, Object>> update = new ArrayList<>();
        List<Long> remove = new ArrayList<>();
        List<Map<String, Object>> before = snapshots.get(clientCrc);
        if (!crc.equals(clientCrc)) {
            if (before == null) {
                all.addAll(items);
            } else {
                Map<Object, String> old = new LinkedHashMap<>();
                for (Map<String, Object> item : before) {
                    old.put(item.get(idKey), gson.toJson(item));
                }
                for (Map<String, Object> item : items) {
                    String was = old.remove(item.get(idKey));
                    if (was == null) {
                        add.add(item);
                    } else if (!was.equals(gson.toJson(item))) {
                        update.add(item);
                    }
                }
                for (Object id : old.keySet()) {
                    remove.add(((Number) id).longValue());
                }
            }
        }
        r.put("items", all);
        r.put("add", add);
        r.put("update", update);
        long[] removed = new long[remove.size()];
        for (int i = 0; i < removed.length; i++) {
            removed[i] = remove.get(i);
        }
        r.put("remove", removed);
        r.put("crc32", crc);
    }

    private Object cloudCategories(StubServer.Call call) {
        Map<Long, Member> network = network(store.caller(call));
        List<Map<String, Object>> professions = networkProfessions(network, -1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Category c : CATEGORIES) {
            int count = 0;
            for (Map<String, Object> p : professions) {
                if (p.get("f").equals(c.id)) {
                    count += (Integer) p.get("n");
                }
            }
            if (count > 0) {
                list.add(categoryJson(c, count));
            }
        }
        String crc = crc(list);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("categories", crc.equals(call.get("crc32")) ? new ArrayList<>() : list);
        r.put("crc32", crc);
        return r;
    }

    private Object cloudCategoryUpdates(StubServer.Call call) {
        Map<Long, Member> network = network(store.caller(call));
        List<Map<String, Object>> professions = networkProfessions(network, -1);
        Map<String, Object> r = new LinkedHashMap<>();
        changes(r, call.get("crc32"), professions, "i");
        r.put("totalProfessions", professions.size());
        r.put("totalFriends", level1(network));
        int recommendations = 0;
        for (Member m : network.values()) {
            recommendations += m.user.professions.size();
        }
        r.put("totalRecommendations", recommendations);
        return r;
    }

    private Object cloudProfessionsByCategory(StubServer.Call call) {
        String id = call.require("categoryid");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("professions", networkProfessions(network(store.caller(call)), id.matches("\\d+") ? Long.parseLong(id) : 0));
        return r;
    }

    /** All professions, the most recommended first (ties in catalogue order). */
    private List<Profession> byPopularity(Map<Long, Integer> counts) {
        List<Profession> list = new ArrayList<>(PROFESSIONS);
        list.sort(Comparator.comparingInt((Profession p) -> -counts.getOrDefault(p.id, 0)));
        return list;
    }

    private Object mostPopular(StubServer.Call call) {
        Store.User me = store.caller(call);
        List<Store.User> city = new ArrayList<>();
        for (Store.User u : store.users()) {
            if (u.cityId == me.cityId) {
                city.add(u);
            }
        }
        Map<Long, Integer> counts = connectionCounts(city);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Profession p : byPopularity(counts)) {
            if (counts.containsKey(p.id) && items.size() < 10) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("p", p.id);
                m.put("k", p.keyword);
                m.put("s", p.title);
                m.put("c", category(p.categoryId).title);
                m.put("i", p.id);
                items.add(m);
            }
        }
        List<String> searches = new ArrayList<>(store.searchCounts.keySet());
        searches.sort(Comparator.comparingInt((String k) -> -store.searchCounts.get(k)));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("most_popular_professions", items);
        r.put("most_popular_searches", new ArrayList<>(searches.subList(0, Math.min(10, searches.size()))));
        return r;
    }

    private Object peopleAll(StubServer.Call call) {
        Store.User me = store.caller(call);
        Map<Long, Member> network = network(me);
        List<Map<String, Object>> items = people(me, network);
        String crc = crc(items);
        snapshots.put(crc, items);
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("items", items);
        results.put("crc32", crc);
        results.put("totalFriends", level1(network));
        results.put("friendsLevel1", level1(network));
        results.put("friendsLevel12", network.size());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("results", results);
        return r;
    }

    private Object peopleUpdates(StubServer.Call call) {
        Store.User me = store.caller(call);
        Map<Long, Member> network = network(me);
        Map<String, Object> r = new LinkedHashMap<>();
        changes(r, call.get("crc32"), people(me, network), "z");
        r.put("totalFriends", level1(network));
        r.put("friendsLevel1", level1(network));
        r.put("friendsLevel12", network.size());
        return r;
    }

    private Object dashboard(StubServer.Call call) {
        Store.User me = store.caller(call);
        Map<Long, Member> network = network(me);
        List<Member> top = new ArrayList<>(network.values());
        top.sort(Comparator.comparingInt((Member m) -> -m.user.professions.size()));
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Member m : top.subList(0, Math.min(10, top.size()))) {
            friends.add(personJson(me, m));
        }
        // the requests with news for me, and how many messages they bring
        List<Map<String, Object>> requests = new ArrayList<>();
        int unread = 0;
        for (RequestRoutes.Request q : server.requestRoutes.listOf(me)) {
            int n = q.unread.getOrDefault(me.id, 0);
            if (n > 0) {
                requests.add(server.requestRoutes.json(me, q));
                unread += n;
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("unreadMessages", unread);
        r.put("userId", me.id);
        r.put("top_friends", friends);
        r.put("people_stories", new ArrayList<>());
        r.put("resBaseUrl", server.baseUrl());
        r.put("apiBaseUrl", server.baseUrl());
        r.put("redirBaseUrl", server.baseUrl());
        r.put("requests", requests);
        r.put("askReview", server.feedbackRoutes.asksReview(me));
        return r;
    }

    // ---- the user's professions ----

    /** Replaces the caller's professions with profession[] ("id,phone,name"); the ones he drops stay inactive. */
    private Object updateProfessions(StubServer.Call call) {
        Store.User me = store.caller(call);
        List<String> entries = call.list("profession[]");
        if (entries.isEmpty()) {
            throw new StubServer.ApiException("PROFESSION_PARAM_MISSING", "Please choose at least one profession.");
        }
        List<Store.Connection> chosen = new ArrayList<>();
        for (String entry : entries) {
            String[] parts = entry.split(",", 3);
            if (!parts[0].trim().matches("\\d+") || profession(Long.parseLong(parts[0].trim())) == null) {
                throw new StubServer.ApiException("PROFESSION_ID_INVALID", "Unknown profession: " + parts[0]);
            }
            long id = Long.parseLong(parts[0].trim());
            String phone = parts.length > 1 && !digits(parts[1]).isEmpty() ? digits(parts[1]) : null;
            String name = parts.length > 2 && !parts[2].isEmpty() ? parts[2] : null;
            chosen.removeIf(c -> c.professionId == id);
            Store.Connection kept = null;
            for (Store.Connection c : me.professions) {
                if (c.professionId == id && java.util.Objects.equals(c.phone, phone)) {
                    kept = c;
                }
            }
            if (kept != null) {
                kept.name = name;
            } else {
                kept = store.newConnection(id, phone, name);
            }
            chosen.add(kept);
        }
        for (Store.Connection c : me.professions) {
            if (!chosen.contains(c)) {
                me.inactiveProfessions.removeIf(i -> i.professionId == c.professionId);
                me.inactiveProfessions.add(c);
            }
        }
        for (Store.Connection c : chosen) {
            me.inactiveProfessions.removeIf(i -> i.professionId == c.professionId);
        }
        me.professions = chosen;
        return professionsAnswer(me);
    }

    Map<String, Object> professionsAnswer(Store.User me) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("professions_active", selected(me.professions));
        r.put("professions_inactive", selected(me.inactiveProfessions));
        return r;
    }

    static List<Map<String, Object>> selected(List<Store.Connection> connections) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Connection c : connections) {
            Profession p = profession(c.professionId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("i", p.id);
            if (c.name != null) {
                m.put("n", c.name);
            }
            if (c.phone != null) {
                m.put("p", c.phone);
            }
            m.put("fieldId", p.categoryId);
            m.put("imgId", p.id);
            m.put("title", p.title);
            m.put("keyword", p.keyword);
            list.add(m);
        }
        return list;
    }

    /**
     * The professions found in the phone book's names (fc[] = "id,keyword,number,score"): the best
     * match of each profession, best first; with no fc[] at all, the most popular professions.
     */
    private Object recommended(StubServer.Call call) {
        Store.User me = store.caller(call);
        Map<Long, String[]> best = new LinkedHashMap<>();
        for (String entry : call.list("fc[]")) {
            String[] parts = entry.split(",", -1);
            if (parts.length < 4 || !parts[0].matches("\\d+") || !parts[3].matches("\\d+")
                    || profession(Long.parseLong(parts[0])) == null) {
                continue;
            }
            String[] was = best.get(Long.parseLong(parts[0]));
            if (was == null || Integer.parseInt(parts[3]) > Integer.parseInt(was[3])) {
                best.put(Long.parseLong(parts[0]), parts);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        if (call.list("fc[]").isEmpty()) {
            for (Profession p : byPopularity(connectionCounts(store.users()))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", p.id);
                list.add(m);
            }
        } else {
            List<String[]> ranked = new ArrayList<>(best.values());
            ranked.sort(Comparator.comparingInt((String[] f) -> -Integer.parseInt(f[3])));
            for (String[] f : ranked) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", Long.parseLong(f[0]));
                if (!digits(f[2]).isEmpty()) {
                    m.put("contactNumber", digits(f[2]));
                }
                list.add(m);
            }
        }
        List<Map<String, Object>> kept = new ArrayList<>(list.subList(0, Math.min(MAX_FOUND_PROFESSIONS, list.size())));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", me.id);
        r.put("professionsCount", kept.size());
        r.put("recommendedProfessions", kept);
        return r;
    }

    /** Completes the registration when the rules the app's errors name are met. */
    private Object finalizeAccount(StubServer.Call call) {
        Store.User me = store.caller(call);
        if (me.professions.size() < MIN_REQUIRED_PROFESSIONS) {
            throw new StubServer.ApiException("INSUFFICIENT_PROF_IDS",
                    "Please choose at least " + MIN_REQUIRED_PROFESSIONS + " profession(s).");
        }
        if (NAME_REQUIRED && (me.name == null || me.name.trim().isEmpty())) {
            throw new StubServer.ApiException("FULL_NAME_REQUIRED", "Please enter your name.");
        }
        if (AVATAR_REQUIRED_BEFORE_REG && me.profileImageCrc32 == null) {
            throw new StubServer.ApiException("AVATAR_REQUIRED", "Please add a photo.");
        }
        me.regCompleted = true;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("regCompleted", true);
        return r;
    }

    // ---- JSON ----

    private static Map<String, Object> categoryJson(Category c, int count) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("title", c.title);
        m.put("count", count);
        m.put("lang", "en");
        return m;
    }

    private static Map<String, Object> professionJson(Profession p, int count) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("i", p.id);
        m.put("f", p.categoryId);
        m.put("t", p.title);
        m.put("l", "en");
        m.put("n", count);
        m.put("c", commonId(p));
        m.put("g", p.id);
        m.put("k", p.keyword);
        return m;
    }

    // ---- test access (through StubServer) ----

    /** Adds a full user with a phone and phone book; returns his id. */
    long addUser(String phone, String name, String... phoneBook) {
        Store.User u = store.newUser(false);
        u.phone = digits(phone);
        u.name = name;
        u.country = "GB";
        u.regCompleted = true;
        u.phoneBook = new ArrayList<>(Arrays.asList(phoneBook));
        return u.id;
    }

    /** Sets the professions of the user with this phone from "professionId,phone,name" entries. */
    void setProfessions(String phone, String... entries) {
        Store.User u = store.userByPhone(digits(phone));
        u.professions = new ArrayList<>();
        for (String entry : entries) {
            String[] parts = entry.split(",", 3);
            u.professions.add(store.newConnection(Long.parseLong(parts[0]),
                    parts.length > 1 && !parts[1].isEmpty() ? digits(parts[1]) : null, parts.length > 2 ? parts[2] : null));
        }
    }

    /** The professions a user holds, as "professionId,phone,name". */
    List<String> professionsOf(Store.User u) {
        List<String> list = new ArrayList<>();
        for (Store.Connection c : u.professions) {
            list.add(c.professionId + "," + (c.phone != null ? c.phone : "") + "," + (c.name != null ? c.name : ""));
        }
        return list;
    }
}
