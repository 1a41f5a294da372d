/*
 * Part of the backend replacement (see StubServer): the demo's extended-warranty sales charts,
 * which sum the sales records of data/chart.json from StartDay to EndDay (yyyy/MM/dd, both
 * included), and the demo's photo upload.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ChartApi {

    private final List<JsonObject> records;
    private int nextUpload = 1;

    ChartApi(StubServer server) {
        records = StubServer.list(StubServer.seed("chart"), "records");

        // PieChart.Item {lable, amount}: by region, then by car style.
        server.route("ExtWarrantySaleData/Search", req -> pie(sum(req, "Region")));
        server.route("ExtWarrantySaleData/CarStyleSaleSum", req -> pie(sum(req, "CarStyle")));
        // LineChart.Item {serieName, xLable, amount}: each car style, or wholesale and retail, by day.
        server.route("ExtWarrantySaleData/CarStyleSaleMigration", req -> line(sum(req, "Day", "CarStyle")));
        server.route("ExtWarrantySaleData/TypeSaleMigration", req -> line(sum(req, "Day", "Type")));
        // StackedBarChart.Item {serieName, xLable, amount}: the ten vendors that sold most, split by
        // warranty, the best vendor first.
        server.route("ExtWarrantySaleData/VendorTopTen", req -> {
            List<Map.Entry<String, Double>> vendors = new ArrayList<Map.Entry<String, Double>>(sum(req, "Vendor").entrySet());
            Collections.sort(vendors, (a, b) -> Double.compare(b.getValue(), a.getValue()));
            Map<String, Double> split = sum(req, "Vendor", "Warranty");
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Double> vendor : vendors.subList(0, Math.min(10, vendors.size()))) {
                for (Map.Entry<String, Double> e : split.entrySet()) {
                    String[] key = e.getKey().split("\t");
                    if (key[0].equals(vendor.getKey())) {
                        JsonObject item = new JsonObject();
                        item.addProperty("serieName", key[1]);
                        item.addProperty("xLable", key[0]);
                        item.addProperty("amount", e.getValue());
                        items.add(item);
                    }
                }
            }
            return items;
        });

        // Stores each file sent, under whatever field name, and answers how many there were.
        server.route("Demo/UploadImages", req -> {
            synchronized (this) {
                for (byte[] file : req.files.values()) {
                    server.uploads.put("Images/demo/upload_" + nextUpload++ + ".jpg", file);
                }
                return req.files.size();
            }
        });
    }

    /**
     * The Amount of the records from StartDay to EndDay, summed by the given fields (joined by a
     * tab), the keys in their first order.
     */
    private Map<String, Double> sum(StubServer.Req req, String... fields) {
        String from = day(req.p("StartDay")), to = day(req.p("EndDay"));
        Map<String, Double> sums = new LinkedHashMap<String, Double>();
        for (JsonObject r : records) {
            String d = r.get("Day").getAsString();
            if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                StringBuilder key = new StringBuilder();
                for (String field : fields) {
                    key.append(key.length() > 0 ? "\t" : "").append(r.get(field).getAsString());
                }
                sums.merge(key.toString(), r.get("Amount").getAsDouble(), Double::sum);
            }
        }
        return sums;
    }

    /** A yyyy/MM/dd date as the records' yyyy-MM-dd. */
    private static String day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy/MM/dd").parse(text.trim()));
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    private static JsonArray pie(Map<String, Double> sums) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("lable", e.getKey());
            item.addProperty("amount", e.getValue());
            items.add(item);
        }
        return items;
    }

    /** Sums by day and series as points, earliest day first; xLable is the day as a date. */
    private static JsonArray line(Map<String, Double> sums) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Double> e : new TreeMap<String, Double>(sums).entrySet()) {
            String[] key = e.getKey().split("\t");
            JsonObject item = new JsonObject();
            item.addProperty("serieName", key[1]);
            item.addProperty("xLable", key[0] + " 00:00:00");
            item.addProperty("amount", e.getValue());
            items.add(item);
        }
        return items;
    }
}
