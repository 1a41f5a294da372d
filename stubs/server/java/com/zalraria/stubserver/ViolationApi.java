/*
 * Part of the backend replacement (see StubServer): vehicle types, the violation query and each
 * user's "my cars", seeded from data/violation.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class ViolationApi {

    private final List<JsonObject> autoTypes;
    /** The traffic police's records: each car with its plate, VIN, engine number and violations. */
    private final List<JsonObject> cars;
    /** Every user's saved cars; UserID tells whose. */
    private final List<JsonObject> myCars;
    private final AtomicInteger nextID = new AtomicInteger(100);

    ViolationApi(StubServer server) {
        JsonObject seed = StubServer.seed("violation");
        autoTypes = StubServer.list(seed, "autoTypes");
        cars = StubServer.list(seed, "cars");
        myCars = StubServer.list(seed, "myCars");
        server.route("Violation/GetAutoType", req -> StubServer.array(autoTypes));
        server.route("Violation/GetViolationList", req -> {
            // ProvinceID and CityID only say where the owner asks from: a car's violations are
            // returned wherever they happened. VinSufix and EngineNoSufix must end the car's own.
            for (JsonObject car : cars) {
                if (car.get("LicensePlateNo").getAsString().equalsIgnoreCase(req.p("LicensePlateNo"))
                        && car.get("AutoType").getAsString().equals(req.p("AutoType"))
                        && endsWith(car.get("Vin").getAsString(), req.p("VinSufix"))
                        && endsWith(car.get("EngineNo").getAsString(), req.p("EngineNoSufix"))) {
                    return car.getAsJsonArray("Violations");
                }
            }
            return new ArrayList<JsonObject>();
        });
        // My cars belong to the user of the session; userid names that same user.
        server.route("Violation/GetMyCarList", req -> {
            String user = req.requireSession();
            List<JsonObject> mine = new ArrayList<JsonObject>();
            synchronized (myCars) {
                for (JsonObject car : myCars) {
                    if (car.get("UserID").getAsString().equals(user)) {
                        mine.add(info(car));
                    }
                }
            }
            return StubServer.array(mine);
        });
        server.route("Violation/GetMyCarByID", req -> {
            JsonObject car = find(req.requireSession(), req.p("id"));
            return car == null ? null : info(car);
        });
        server.route("Violation/AddMyCar", req -> {
            String user = req.requireSession();
            JsonObject car = new JsonObject();
            car.addProperty("ID", String.valueOf(nextID.getAndIncrement()));
            car.addProperty("UserID", user);
            car.addProperty("Owner", server.accounts.find(user).get("UserName").getAsString());
            fill(car, req);
            synchronized (myCars) {
                myCars.add(car);
            }
            return car.get("ID").getAsString();
        });
        server.route("Violation/ModifyMyCar", req -> {
            JsonObject car = find(req.requireSession(), req.p("ID"));
            if (car == null) {
                return "";
            }
            fill(car, req);
            return car.get("ID").getAsString();
        });
        server.route("Violation/DeleteMyCar", req -> {
            JsonObject car = find(req.requireSession(), req.p("ID"));
            if (car == null) {
                return "";
            }
            synchronized (myCars) {
                myCars.remove(car);
            }
            return car.get("ID").getAsString();
        });
    }

    private static boolean endsWith(String whole, String suffix) {
        return whole.toUpperCase().endsWith(suffix.trim().toUpperCase());
    }

    /** The user's car with this ID, or null. */
    private JsonObject find(String user, String id) {
        synchronized (myCars) {
            for (JsonObject car : myCars) {
                if (car.get("ID").getAsString().equals(id) && car.get("UserID").getAsString().equals(user)) {
                    return car;
                }
            }
        }
        return null;
    }

    private static void fill(JsonObject car, StubServer.Req req) {
        car.addProperty("LicensePlatePre", req.p("LicensePlatePre"));
        car.addProperty("LicensePlateNo", req.p("LicensePlateNo"));
        car.addProperty("AutoTypeCode", req.p("AutoType"));
        car.addProperty("VinSufix", req.p("VinSufix"));
        car.addProperty("EngineNoSufix", req.p("EngineNoSufix"));
    }

    /** The MyCarInfo the app reads: the car with its type's name. */
    private JsonObject info(JsonObject car) {
        JsonObject info = car.deepCopy();
        info.remove("UserID");
        for (JsonObject type : autoTypes) {
            if (type.get("key").getAsString().equals(car.get("AutoTypeCode").getAsString())) {
                info.add("AutoTypeName", type.get("value"));
            }
        }
        return info;
    }
}
