/*
 * Part of the backend replacement (see StubServer): car brands and their dealers, with each
 * dealer's activities and staff, seeded from data/dealer.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class DealerApi {

    DealerApi(StubServer server) {
        JsonObject seed = StubServer.seed("dealer");
        List<JsonObject> brands = StubServer.list(seed, "brands");
        List<JsonObject> dealers = StubServer.list(seed, "dealers");
        server.route("Dealer/GetDLRBrand", req -> StubServer.array(brands));
        server.route("Dealer/GetDLRNearby", req -> {
            // The brand's dealers inside the map box, nearest to the box's centre first.
            double lat1 = req.d("LatitudeLeftTop"), lng1 = req.d("LongitudeLeftTop");
            double lat2 = req.d("LatitudeRightBottom"), lng2 = req.d("LongitudeRightBottom");
            double centerLat = (lat1 + lat2) / 2, centerLng = (lng1 + lng2) / 2;
            List<JsonObject> inBox = new ArrayList<JsonObject>();
            for (JsonObject dealer : dealers) {
                double lat = dealer.get("Latitude").getAsDouble(), lng = dealer.get("Longitude").getAsDouble();
                if (dealer.get("AutoOEMID").getAsString().equals(req.p("AutoOEMID"))
                        && lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                        && lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
                    inBox.add(dealer);
                }
            }
            inBox.sort(Comparator.comparingDouble(d -> Math.hypot(
                    d.get("Latitude").getAsDouble() - centerLat, d.get("Longitude").getAsDouble() - centerLng)));
            return StubServer.array(inBox);
        });
        server.route("Dealer/GetDLRInfo", req -> {
            for (JsonObject dealer : dealers) {
                if (dealer.get("ID").getAsString().equals(req.p("dlrID"))) {
                    return dealer;
                }
            }
            return null;
        });
    }
}
