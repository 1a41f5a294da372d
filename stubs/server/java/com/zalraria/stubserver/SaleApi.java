/*
 * Part of the backend replacement (see StubServer): the shop's goods (paging, detail, images,
 * properties, detail and spec pages), each user's cart and orders, goods reviews and the
 * installers, seeded from data/sale.json. A goods' CntReview and Rank are worked out from its
 * reviews; carts and orders belong to the session's user.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class SaleApi {

    /** More reviews than this by one user on one goods answer "-3". */
    static final int MAX_REVIEWS_PER_USER = 3;

    private final StubServer server;
    private final List<JsonObject> categories, installers;
    /** Newest first. */
    private final List<JsonObject> goods;
    /** Oldest first; new reviews, cart lines and orders go at the end. */
    private final List<JsonObject> reviews, carts, orders;
    private int nextReview, nextCart, nextOrder;

    SaleApi(StubServer server) {
        this.server = server;
        JsonObject seed = StubServer.seed("sale");
        categories = StubServer.list(seed, "categories");
        installers = StubServer.list(seed, "installers");
        goods = StubServer.list(seed, "goods");
        reviews = StubServer.list(seed, "reviews");
        carts = StubServer.list(seed, "carts");
        orders = StubServer.list(seed, "orders");
        nextReview = reviews.size() + 1;
        nextCart = carts.size() + 1;
        nextOrder = orders.size() + 1;

        server.route("Sale/GetCategory", req -> StubServer.array(categories));
        server.route("Sale/GetGoodsList", req -> {
            synchronized (this) {
                String keyword = req.p("keyword").trim().toLowerCase();
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject g : goods) {
                    String text = (text(g, "BrandName") + " " + text(g, "Description") + " "
                            + text(g, "SalerName")).toLowerCase();
                    if ((!req.has("CategoryNo") || req.p("CategoryNo").equals(text(g, "CategoryNo")))
                            && text.contains(keyword)) {
                        found.add(g);
                    }
                }
                return StubServer.olderPage(found, req, g -> item(g));
            }
        });
        server.route("Sale/GetGoodsDetail", req -> {
            synchronized (this) {
                JsonObject g = find(goods, "ID", req.p("ID"));
                return g == null ? null : item(g);
            }
        });
        server.route("Sale/GetGoodsImgs", req -> {
            JsonObject g = find(goods, "ID", req.p("ID"));
            return g == null ? new JsonArray() : g.get("Images");
        });
        server.route("Sale/GetProperty", req -> {
            JsonObject g = find(goods, "ID", req.p("ID"));
            return g == null ? new JsonArray() : g.get("Properties");
        });
        server.route("Sale/GetDetails", req -> page(find(goods, "ID", req.p("ID")), "Details", "商品详情"));
        server.route("Sale/GetSpecifications", req -> page(find(goods, "ID", req.p("ID")), "Specifications", "规格参数"));

        server.route("Sale/AddShoppingCart", req -> {
            String user = req.requireSession();
            synchronized (this) {
                if (find(goods, "ID", req.p("GoodsID")) == null) {
                    return "0";
                }
                JsonArray keys = new JsonArray();
                for (String key : req.p("PropertyStr").split(",")) {
                    if (!key.trim().isEmpty()) {
                        keys.add(key.trim());
                    }
                }
                // The same goods with the same options adds to the line already in the cart.
                for (JsonObject line : carts) {
                    if (text(line, "UserID").equals(user) && text(line, "GoodsID").equals(req.p("GoodsID"))
                            && set(line.getAsJsonArray("PropertyKeys")).equals(set(keys))) {
                        line.addProperty("cnt", line.get("cnt").getAsInt() + req.i("count", 1));
                        return text(line, "ShoppingCartID");
                    }
                }
                JsonObject line = new JsonObject();
                line.addProperty("ShoppingCartID", String.format("SC%03d", nextCart++));
                line.addProperty("UserID", user);
                line.addProperty("GoodsID", req.p("GoodsID"));
                line.add("PropertyKeys", keys);
                line.addProperty("cnt", req.i("count", 1));
                carts.add(line);
                return text(line, "ShoppingCartID");
            }
        });
        server.route("Sale/GetShoppingCartList", req -> {
            String user = req.requireSession();
            synchronized (this) {
                // SelectedID, when given, keeps only those cart lines.
                List<String> selected = Arrays.asList(req.p("SelectedID").split(","));
                JsonArray lines = new JsonArray();
                for (JsonObject line : carts) {
                    if (text(line, "UserID").equals(user)
                            && (!req.has("SelectedID") || selected.contains(text(line, "ShoppingCartID")))) {
                        lines.add(cartItem(line, null));
                    }
                }
                return lines;
            }
        });
        server.route("Sale/DeleteShoppingCart", req -> {
            String user = req.requireSession();
            synchronized (this) {
                for (Iterator<JsonObject> it = carts.iterator(); it.hasNext(); ) {
                    JsonObject line = it.next();
                    if (text(line, "UserID").equals(user) && text(line, "ShoppingCartID").equals(req.p("ID"))) {
                        it.remove();
                        return "1";
                    }
                }
                return "0";
            }
        });
        server.route("Sale/BuyGoods", req -> {
            String user = req.requireSession();
            synchronized (this) {
                // The selected cart lines leave the cart and become one order; there is no payment.
                List<String> selected = Arrays.asList(req.p("SelectedID").split(","));
                JsonArray bought = new JsonArray();
                for (Iterator<JsonObject> it = carts.iterator(); it.hasNext(); ) {
                    JsonObject line = it.next();
                    if (text(line, "UserID").equals(user) && selected.contains(text(line, "ShoppingCartID"))) {
                        it.remove();
                        line.remove("UserID");
                        bought.add(line);
                        JsonObject g = find(goods, "ID", text(line, "GoodsID"));
                        g.addProperty("BuyCount", g.get("BuyCount").getAsInt() + line.get("cnt").getAsInt());
                    }
                }
                if (bought.size() == 0) {
                    return "";
                }
                JsonObject order = new JsonObject();
                order.addProperty("OrderID", String.format("OD%03d", nextOrder++));
                order.addProperty("UserID", user);
                order.addProperty("OrderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                for (String field : new String[]{"recipient", "phone", "address", "invoiceTitle", "CouponCode", "InstallerID"}) {
                    order.addProperty(field, req.p(field));
                }
                order.add("Lines", bought);
                orders.add(order);
                return text(order, "OrderID");
            }
        });
        server.route("Sale/GetMyOrderList", req -> {
            String user = req.requireSession();
            synchronized (this) {
                // Newest order first, each order's lines as ShoppingCartItems with its OrderID.
                JsonArray lines = new JsonArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject order = orders.get(i);
                    if (text(order, "UserID").equals(user)) {
                        for (JsonElement line : order.getAsJsonArray("Lines")) {
                            lines.add(cartItem(line.getAsJsonObject(), text(order, "OrderID")));
                        }
                    }
                }
                return lines;
            }
        });

        server.route("Sale/GetReviewList", req -> {
            synchronized (this) {
                List<JsonObject> newestFirst = reviewsOf(req.p("ID"));
                Collections.reverse(newestFirst);
                return StubServer.olderPage(newestFirst, req, review -> {
                    JsonObject r = review.deepCopy();
                    r.remove("GoodsID");
                    r.remove("OrderID");
                    return r;
                });
            }
        });
        server.route("Sale/AddReview", req -> {
            synchronized (this) {
                int check = server.accounts.check(req.p("UserID"), req.p("Password"));
                if (check != 0) {
                    return String.valueOf(check);
                }
                String account = server.accounts.find(req.p("UserID")).get("UserName").getAsString();
                if (find(goods, "ID", req.p("GoodsID")) == null) {
                    return "0";
                }
                int mine = 0;
                for (JsonObject r : reviewsOf(req.p("GoodsID"))) {
                    if (text(r, "ReviewerAccount").equalsIgnoreCase(account)) {
                        mine++;
                    }
                }
                if (mine >= MAX_REVIEWS_PER_USER) {
                    return "-3";
                }
                JsonObject r = new JsonObject();
                r.addProperty("ID", String.format("SR%03d", nextReview++));
                r.addProperty("GoodsID", req.p("GoodsID"));
                r.addProperty("OrderID", req.p("OrderID"));
                r.addProperty("ReviewerAccount", account);
                r.addProperty("UserName", account);
                r.addProperty("Content", req.p("ReviewContent"));
                r.addProperty("Rank", Float.parseFloat(req.p("Rank")));
                r.addProperty("ReviewTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                reviews.add(r);
                return "0";
            }
        });
        server.route("Sale/ReviewEdit", req -> {
            synchronized (this) {
                JsonObject r = server.accounts.ownReview(req, reviews);
                if (r == null) {
                    return "0";
                }
                r.addProperty("Content", req.p("ReviewContent"));
                r.addProperty("Rank", Float.parseFloat(req.p("Rank")));
                return "1";
            }
        });
        server.route("Sale/ReviewDelete", req -> {
            synchronized (this) {
                JsonObject r = server.accounts.ownReview(req, reviews);
                if (r == null) {
                    return 0;
                }
                reviews.remove(r);
                return 1;
            }
        });

        server.route("Sale/GetAllInstaller", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            if (req.has("LatitudeLeftTop")) {
                double lat1 = req.d("LatitudeLeftTop"), lat2 = req.d("LatitudeRightBottom");
                double lng1 = req.d("LongitudeLeftTop"), lng2 = req.d("LongitudeRightBottom");
                for (JsonObject t : installers) {
                    double lat = t.get("Latitude").getAsDouble(), lng = t.get("Longitude").getAsDouble();
                    if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
                            && lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
                        found.add(t);
                    }
                }
            } else {
                final double lat = req.d("LatitudeCenter"), lng = req.d("LongitudeCenter");
                found.addAll(installers);
                Collections.sort(found, Comparator.comparingDouble(t -> distance(t, lat, lng)));
            }
            return StubServer.array(found);
        });
    }

    /** The GoodsItem the app reads, with CntReview and Rank (the average of its reviews, 0 without any). */
    private JsonObject item(JsonObject g) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"ID", "BrandName", "Description", "SalerName", "Details", "OriginalPrice",
                "PromotionPrice", "BuyCount", "Specifications", "ImgURL"}) {
            item.add(key, g.get(key));
        }
        List<JsonObject> own = reviewsOf(text(g, "ID"));
        float sum = 0;
        for (JsonObject r : own) {
            sum += r.get("Rank").getAsFloat();
        }
        item.addProperty("CntReview", own.size());
        item.addProperty("Rank", own.isEmpty() ? 0 : Math.round(sum / own.size() * 10) / 10f);
        return item;
    }

    /** A cart or order line as the app's ShoppingCartItem; propertyList holds the chosen options. */
    private JsonObject cartItem(JsonObject line, String orderID) {
        JsonObject g = find(goods, "ID", text(line, "GoodsID"));
        Set<String> keys = set(line.getAsJsonArray("PropertyKeys"));
        JsonArray options = new JsonArray();
        for (JsonElement property : g.getAsJsonArray("Properties")) {
            for (JsonElement option : property.getAsJsonObject().getAsJsonArray("PropertyOptions")) {
                if (keys.contains(text(option.getAsJsonObject(), "key"))) {
                    options.add(option);
                }
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("ShoppingCartID", text(line, "ShoppingCartID"));
        item.add("goodsItem", item(g));
        item.add("propertyList", options);
        item.add("cnt", line.get("cnt"));
        item.addProperty("OrderID", orderID);
        return item;
    }

    /** The details or spec page of a goods. */
    private static StubServer.Raw page(JsonObject g, String field, String title) {
        if (g == null) {
            return StubServer.Raw.html("<html><body><p>没有这个商品</p></body></html>");
        }
        return StubServer.Raw.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h3>" + text(g, "BrandName") + " " + text(g, "Description") + "</h3>"
                + "<p>" + text(g, field) + "</p></body></html>");
    }

    private List<JsonObject> reviewsOf(String goodsID) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject r : reviews) {
            if (text(r, "GoodsID").equals(goodsID)) {
                result.add(r);
            }
        }
        return result;
    }


    private static JsonObject find(List<JsonObject> items, String field, String value) {
        for (JsonObject item : items) {
            if (text(item, field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString() : "";
    }

    private static Set<String> set(JsonArray keys) {
        Set<String> set = new HashSet<String>();
        for (JsonElement key : keys) {
            set.add(key.getAsString());
        }
        return set;
    }

    /** Metres between the installer and a point. */
    private static double distance(JsonObject t, double lat, double lng) {
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(t.get("Latitude").getAsDouble());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(Math.toRadians(t.get("Longitude").getAsDouble() - lng) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }
}
