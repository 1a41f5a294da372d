/*
 * Part of the backend replacement (see StubServer): garages found by a map box or by distance,
 * a garage's details, and its reviews (paging, write, edit, delete), seeded from
 * data/garage.json. A garage's CntReview and Rank are worked out from its reviews.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class GarageApi {

    /** More reviews than this by one user on one garage answer -3. */
    static final int MAX_REVIEWS_PER_USER = 3;

    private final StubServer server;
    private final List<JsonObject> garages;
    /** Oldest first; new reviews go at the end. */
    private final List<JsonObject> reviews;
    private int nextReview;

    GarageApi(StubServer server) {
        this.server = server;
        JsonObject seed = StubServer.seed("garage");
        garages = StubServer.list(seed, "garages");
        reviews = StubServer.list(seed, "reviews");
        nextReview = reviews.size() + 1;

        server.route("Garage/GetAllGarageOfRange", req -> {
            synchronized (this) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                if (req.has("LatitudeLeftTop")) {
                    double lat1 = req.d("LatitudeLeftTop"), lat2 = req.d("LatitudeRightBottom");
                    double lng1 = req.d("LongitudeLeftTop"), lng2 = req.d("LongitudeRightBottom");
                    for (JsonObject g : garages) {
                        double lat = g.get("Latitude").getAsDouble(), lng = g.get("Longitude").getAsDouble();
                        if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                                && lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
                            found.add(info(g));
                        }
                    }
                } else {
                    final double lat = req.d("LatitudeCenter"), lng = req.d("LongitudeCenter");
                    for (JsonObject g : garages) {
                        found.add(info(g));
                    }
                    Collections.sort(found, Comparator.comparingDouble(g -> distance(g, lat, lng)));
                }
                return StubServer.array(found);
            }
        });
        server.route("Garage/GetGarageInfo", req -> {
            synchronized (this) {
                JsonObject g = garage(req.p("ID"));
                return g == null ? null : info(g);
            }
        });
        server.route("Garage/GetReviewList", req -> {
            synchronized (this) {
                List<JsonObject> newestFirst = reviewsOf(req.p("ID"));
                Collections.reverse(newestFirst);
                return StubServer.olderPage(newestFirst, req, review -> {
                    JsonObject r = review.deepCopy();
                    r.remove("GarageID");
                    return r;
                });
            }
        });
        server.route("Garage/Review", req -> {
            synchronized (this) {
                int check = server.accounts.check(req.p("UserID"), req.p("Password"));
                if (check != 0) {
                    return check;
                }
                String account = server.accounts.find(req.p("UserID")).get("UserName").getAsString();
                if (garage(req.p("ID")) == null) {
                    return 0;
                }
                int mine = 0;
                for (JsonObject r : reviewsOf(req.p("ID"))) {
                    if (r.get("ReviewerAccount").getAsString().equalsIgnoreCase(account)) {
                        mine++;
                    }
                }
                if (mine >= MAX_REVIEWS_PER_USER) {
                    return -3;
                }
                JsonObject r = new JsonObject();
                r.addProperty("ID", String.format("GR%03d", nextReview++));
                r.addProperty("GarageID", req.p("ID"));
                r.addProperty("ReviewerAccount", account);
                r.addProperty("UserName", account);
                r.addProperty("Content", req.p("ReviewContent"));
                r.addProperty("Rank", Float.parseFloat(req.p("rank")));
                r.addProperty("ReviewTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                reviews.add(r);
                return reviewsOf(req.p("ID")).size();
            }
        });
        server.route("Garage/ReviewEdit", req -> {
            synchronized (this) {
                JsonObject r = server.accounts.ownReview(req, reviews);
                if (r == null) {
                    return 0;
                }
                r.addProperty("Content", req.p("ReviewContent"));
                r.addProperty("Rank", Float.parseFloat(req.p("rank")));
                return 1;
            }
        });
        server.route("Garage/ReviewDelete", req -> {
            synchronized (this) {
                JsonObject r = server.accounts.ownReview(req, reviews);
                if (r == null) {
                    return 0;
                }
                reviews.remove(r);
                return 1;
            }
        });
    }

    private JsonObject garage(String id) {
        for (JsonObject g : garages) {
            if (g.get("ID").getAsString().equals(id)) {
                return g;
            }
        }
        return null;
    }

    private List<JsonObject> reviewsOf(String garageID) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject r : reviews) {
            if (r.get("GarageID").getAsString().equals(garageID)) {
                result.add(r);
            }
        }
        return result;
    }


    /** A copy of the garage with CntReview and Rank (the average of its reviews, 0 without any). */
    private JsonObject info(JsonObject g) {
        JsonObject copy = g.deepCopy();
        List<JsonObject> own = reviewsOf(g.get("ID").getAsString());
        float sum = 0;
        for (JsonObject r : own) {
            sum += r.get("Rank").getAsFloat();
        }
        copy.addProperty("CntReview", own.size());
        copy.addProperty("Rank", own.isEmpty() ? 0 : Math.round(sum / own.size() * 10) / 10f);
        return copy;
    }

    /** Metres between the garage and a point. */
    private static double distance(JsonObject g, double lat, double lng) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(g.get("Latitude").getAsDouble());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(g.get("Longitude").getAsDouble() - lng) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
