/*
 * Part of the backend replacement (see StubServer): used cars (filtered paging, detail, publishing
 * with pictures) and the colour, brand, kind and style pickers, seeded from data/ucar.json.
 * A car's Brand, CarStyle (the kind), CarModel (the style), City and Province are named from its
 * StyleID and CityID; its Seller comes from the sellers by its UserID.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

class UCarApi {

    private final StubServer server;
    private final List<JsonObject> cities, colors, brands, kinds, styles, sellers;
    /** Newest first; a published car goes to the top. */
    private final List<JsonObject> cars;
    private int nextCar;

    UCarApi(StubServer server) {
        this.server = server;
        JsonObject seed = StubServer.seed("ucar");
        cities = StubServer.list(seed, "cities");
        colors = StubServer.list(seed, "colors");
        brands = StubServer.list(seed, "brands");
        kinds = StubServer.list(seed, "kinds");
        styles = StubServer.list(seed, "styles");
        sellers = StubServer.list(seed, "sellers");
        cars = StubServer.list(seed, "cars");
        nextCar = cars.size() + 1;
        for (JsonObject car : cars) {
            // The seed gives a car's age in months, so the year filter keeps its meaning whatever
            // today is.
            Calendar buyDay = Calendar.getInstance();
            buyDay.add(Calendar.MONTH, -car.remove("AgeMonths").getAsInt());
            car.addProperty("BuyDay", format(buyDay.getTime()));
            name(car);
        }

        server.route("UCar/GetList", req -> {
            synchronized (this) {
                List<JsonObject> found = filter(req);
                return StubServer.olderPage(found, req, car -> info(car));
            }
        });
        server.route("UCar/GetLastestOfAfterID", req -> {
            synchronized (this) {
                // All newer than NewerThanMe, newest first; an empty NewerThanMe gives them all.
                JsonArray newer = new JsonArray();
                for (JsonObject car : filter(req)) {
                    if (id(car).equals(req.p("NewerThanMe"))) {
                        break;
                    }
                    newer.add(info(car));
                }
                return newer;
            }
        });
        server.route("UCar/GetUCarDetail", req -> {
            synchronized (this) {
                JsonObject car = find(cars, "ID", req.p("ID"));
                return car == null ? null : info(car);
            }
        });
        server.route("UCar/GetAutoColor", req -> StubServer.array(colors));
        server.route("UCar/GetCarBrand", req -> StubServer.array(brands));
        server.route("UCar/GetCarKind", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject kind : kinds) {
                if (kind.get("BrandID").getAsString().equals(req.p("BrandID"))) {
                    found.add(kind);
                }
            }
            return StubServer.array(found);
        });
        server.route("UCar/GetCarStyle", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject style : styles) {
                if (style.get("KindID").getAsString().equals(req.p("KindID"))) {
                    found.add(style);
                }
            }
            return StubServer.array(found);
        });
        server.route("UCar/AddUCar", req -> {
            synchronized (this) {
                int check = server.accounts.check(req.p("UserID"), req.p("Password"));
                if (check != 0) {
                    return check;
                }
                JsonObject user = server.accounts.find(req.p("UserID"));
                if (!user.get("IsOldCarSeller").getAsBoolean()) {
                    return -3;
                }
                JsonObject car = new JsonObject();
                car.addProperty("ID", String.format("UC%03d", nextCar++));
                car.addProperty("UserID", user.get("UserID").getAsString());
                car.addProperty("CityID", req.p("City"));
                car.addProperty("StyleID", req.p("CarModel"));
                if (req.has("BuyDay")) {
                    car.addProperty("BuyDay", format(parse(req.p("BuyDay"), "yyyy/MM/dd")));
                }
                car.addProperty("ReleaseDate", format(new Date()));
                car.addProperty("Mileage", req.d("Mileage"));
                car.addProperty("Price", req.d("Price"));
                JsonObject color = find(colors, "key", req.p("Color"));
                car.addProperty("Color", color == null ? "" : color.get("value").getAsString());
                car.addProperty("Commont", req.p("Comment"));
                car.addProperty("CntReview", 0);
                // The pictures in the order of their field names.
                JsonArray urls = new JsonArray();
                for (byte[] picture : new TreeMap<String, byte[]>(req.files).values()) {
                    String url = "Images/ucar/" + car.get("ID").getAsString() + "_" + (urls.size() + 1) + ".jpg";
                    server.uploads.put(url, picture);
                    urls.add(url);
                }
                car.add("ImgUrlList", urls);
                name(car);
                cars.add(0, car);
                return 0;
            }
        });
    }

    /** The cars that fit the filters given (CityID, KindID, price and age bounds, userid). */
    private List<JsonObject> filter(StubServer.Req req) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject car : cars) {
            double price = car.get("Price").getAsDouble();
            if ((req.has("CityID") && !req.p("CityID").equals(car.get("CityID").getAsString()))
                    || (req.has("KindID") && !req.p("KindID").equals(text(car, "KindID")))
                    || (req.has("userid") && !req.p("userid").equalsIgnoreCase(car.get("UserID").getAsString()))
                    || (req.has("MinPrice") && price < req.d("MinPrice"))
                    || (req.has("MaxPrice") && price > req.d("MaxPrice"))) {
                continue;
            }
            if (req.has("MinYear") || req.has("MaxYear")) {
                // Years since BuyDay; a car without one fits no age bound.
                if (!car.has("BuyDay")) {
                    continue;
                }
                double age = (System.currentTimeMillis() - parse(car.get("BuyDay").getAsString(),
                        "yyyy-MM-dd HH:mm:ss").getTime()) / (365.25 * 24 * 3600 * 1000);
                if ((req.has("MinYear") && age < req.d("MinYear")) || (req.has("MaxYear") && age > req.d("MaxYear"))) {
                    continue;
                }
            }
            found.add(car);
        }
        return found;
    }

    /** Names the car's style, kind, brand, city and province from its StyleID and CityID. */
    private void name(JsonObject car) {
        JsonObject style = find(styles, "key", car.get("StyleID").getAsString());
        if (style != null) {
            JsonObject kind = find(kinds, "key", style.get("KindID").getAsString());
            JsonObject brand = find(brands, "ID", kind.get("BrandID").getAsString());
            car.addProperty("CarModel", style.get("GroupKey").getAsString() + " " + style.get("value").getAsString());
            car.addProperty("KindID", kind.get("key").getAsString());
            car.addProperty("CarStyle", kind.get("value").getAsString());
            car.addProperty("Brand", brand.get("Name").getAsString());
        }
        JsonObject city = find(cities, "ID", car.get("CityID").getAsString());
        if (city != null) {
            car.addProperty("City", city.get("Name").getAsString());
            car.addProperty("Province", city.get("Province").getAsString());
        }
    }

    /** A copy of the car with its Seller. */
    private JsonObject info(JsonObject car) {
        JsonObject copy = car.deepCopy();
        JsonObject seller = find(sellers, "UserID", car.get("UserID").getAsString());
        copy.add("Seller", seller);
        return copy;
    }

    private static JsonObject find(List<JsonObject> items, String field, String value) {
        for (JsonObject item : items) {
            if (item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String id(JsonObject car) {
        return car.get("ID").getAsString();
    }

    private static String text(JsonObject item, String field) {
        return item.has(field) ? item.get(field).getAsString() : "";
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }
}
