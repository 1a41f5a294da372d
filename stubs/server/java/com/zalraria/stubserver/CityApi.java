/*
 * Part of the backend replacement (see StubServer): the province and city pickers and the licence
 * plate prefixes, seeded from data/city.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class CityApi {

    private final List<JsonObject> provinces;

    CityApi(StubServer server) {
        provinces = StubServer.list(StubServer.seed("city"), "provinces");
        server.route("UCar/GetProvinceAndHotCity", req -> {
            // The city the phone is in (gpsCityName) leads the hot cities.
            String gps = req.p("gpsCityName").replaceFirst("市$", "");
            List<JsonObject> hot = new ArrayList<JsonObject>();
            List<JsonObject> province = new ArrayList<JsonObject>();
            for (JsonObject p : provinces) {
                province.add(pair(p));
                for (JsonElement e : p.getAsJsonArray("Cities")) {
                    JsonObject city = e.getAsJsonObject();
                    if (!gps.isEmpty() && name(city).replaceFirst("市$", "").equals(gps)) {
                        hot.add(0, pair(city));
                    } else if (city.get("Hot").getAsBoolean()) {
                        hot.add(pair(city));
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("HotCity", StubServer.array(hot));
            answer.add("Province", StubServer.array(province));
            return answer;
        });
        server.route("UCar/GetProvinceByCity", req -> {
            for (JsonObject p : provinces) {
                for (JsonElement e : p.getAsJsonArray("Cities")) {
                    if (id(e.getAsJsonObject()).equals(req.p("CityID"))) {
                        return pair(p);
                    }
                }
            }
            return null;
        });
        server.route("UCar/GetCity", req -> {
            List<JsonObject> cities = new ArrayList<JsonObject>();
            for (JsonObject p : provinces) {
                if (id(p).equals(req.p("ProvinceID"))) {
                    for (JsonElement e : p.getAsJsonArray("Cities")) {
                        cities.add(pair(e.getAsJsonObject()));
                    }
                }
            }
            return StubServer.array(cities);
        });
        server.route("Violation/GetLicensePlateInitial", req -> {
            // All prefixes, or only those of the province named by provinceName.
            List<JsonObject> plates = new ArrayList<JsonObject>();
            for (JsonObject p : provinces) {
                if (!req.has("provinceName") || name(p).equals(req.p("provinceName"))) {
                    for (JsonElement e : p.getAsJsonArray("Plates")) {
                        plates.add(pair(e.getAsString(), e.getAsString()));
                    }
                }
            }
            return StubServer.array(plates);
        });
    }

    /** A KeyValueBean. */
    static JsonObject pair(String key, String value) {
        JsonObject pair = new JsonObject();
        pair.addProperty("key", key);
        pair.addProperty("value", value);
        return pair;
    }

    private static JsonObject pair(JsonObject item) {
        return pair(id(item), name(item));
    }

    private static String id(JsonObject item) {
        return item.get("ID").getAsString();
    }

    private static String name(JsonObject item) {
        return item.get("Name").getAsString();
    }
}
