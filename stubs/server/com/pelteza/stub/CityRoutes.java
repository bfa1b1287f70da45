/*
 * Part of the stand-in backend (see StubServer): cities. The server holds a small list of cities per
 * country; locate = the city nearest to a position, suggestions = the country's cities whose name
 * starts with a keyword, update = the caller's city. The /demo variants are the same routes.
 */
package com.pelteza.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class CityRoutes {

    /** A city of the server's list. */
    static class City {
        final long id;
        final String name;
        final String area;
        final String countryCode;
        final double lat;
        final double lon;

        City(long id, String name, String area, String countryCode, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.area = area;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lon = lon;
        }

        String country() {
            return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
        }
    }

    final List<City> cities = new ArrayList<>();
    private final Store store;

    CityRoutes(StubServer server) {
        this.store = server.store;
        add(1, "London", "Greater London", "GB", 51.5074, -0.1278);
        add(2, "Manchester", "Greater Manchester", "GB", 53.4808, -2.2426);
        add(3, "Leeds", "West Yorkshire", "GB", 53.8008, -1.5491);
        add(4, "Liverpool", "Merseyside", "GB", 53.4084, -2.9916);
        add(11, "Berlin", "Berlin", "DE", 52.5200, 13.4050);
        add(12, "Munich", "Bavaria", "DE", 48.1351, 11.5820);
        add(13, "Hamburg", "Hamburg", "DE", 53.5511, 9.9937);
        add(21, "New York", "New York", "US", 40.7128, -74.0060);
        add(22, "Los Angeles", "California", "US", 34.0522, -118.2437);
        add(23, "Newark", "New Jersey", "US", 40.7357, -74.1724);
        add(31, "Tel Aviv", "Tel Aviv District", "IL", 32.0853, 34.7818);
        add(32, "Jerusalem", "Jerusalem District", "IL", 31.7683, 35.2137);
        add(33, "Haifa", "Haifa District", "IL", 32.7940, 34.9896);
        server.route("GET", "/account/city/locate", this::locate);
        server.route("GET", "/account/city/suggestions", this::suggestions);
        server.route("POST", "/account/city/update", this::update);
    }

    private void add(long id, String name, String area, String countryCode, double lat, double lon) {
        cities.add(new City(id, name, area, countryCode, lat, lon));
    }

    City byId(long id) {
        for (City city : cities) {
            if (city.id == id) {
                return city;
            }
        }
        return null;
    }

    private Object locate(StubServer.Call call) {
        store.caller(call);
        double lat = number(call, "lat");
        double lon = number(call, "long");
        City nearest = null;
        double best = Double.MAX_VALUE;
        for (City city : cities) {
            double d = (city.lat - lat) * (city.lat - lat) + (city.lon - lon) * (city.lon - lon);
            if (d < best) {
                best = d;
                nearest = city;
            }
        }
        return describe(nearest);
    }

    private Object suggestions(StubServer.Call call) {
        store.caller(call);
        String country = call.require("country");
        String keyword = call.get("keyword") != null ? call.get("keyword") : "";
        List<Map<String, Object>> results = new ArrayList<>();
        for (City city : cities) {
            if (city.countryCode.equalsIgnoreCase(country)
                    && city.name.toLowerCase(Locale.ROOT).startsWith(keyword.trim().toLowerCase(Locale.ROOT))) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("i", city.id);
                s.put("c", city.name);
                s.put("a", city.area);
                s.put("l", city.country());
                s.put("k", city.countryCode);
                s.put("o", "city");
                results.add(s);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("keyword", keyword);
        r.put("results", results);
        return r;
    }

    private Object update(StubServer.Call call) {
        Store.User user = store.caller(call);
        City city;
        try {
            city = byId(Long.parseLong(call.require("cityid")));
        } catch (NumberFormatException e) {
            city = null;
        }
        if (city == null) {
            throw new StubServer.ApiException("CITY_ID_INVALID", "This city is unknown.");
        }
        user.cityId = city.id;
        user.city = city.name;
        user.area = city.area;
        user.country = city.countryCode;
        return describe(city);
    }

    /** A city as LocateCityResponse / UpdateCityResponse carry it. */
    static Map<String, Object> describe(City city) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", city.id);
        r.put("country", city.country());
        r.put("countryCode", city.countryCode);
        r.put("city", city.name);
        r.put("area", city.area);
        r.put("object", "city");
        return r;
    }

    private static double number(StubServer.Call call, String name) {
        try {
            return Double.parseDouble(call.require(name));
        } catch (NumberFormatException e) {
            throw new StubServer.ApiException(name.toUpperCase() + "_PARAM_INVALID", "Not a number: " + name);
        }
    }
}
