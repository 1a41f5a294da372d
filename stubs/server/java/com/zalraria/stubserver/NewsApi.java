/*
 * Part of the backend replacement (see StubServer): news with categories, keyword search and
 * paging, the article pages, and the news reviews, seeded from data/news.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class NewsApi {

    /** A user may write at most this many reviews on one news item per day; the next answers -3. */
    private static final int REVIEWS_PER_DAY = 3;

    /** Newest first. */
    private final List<JsonObject> news;
    /** Newest first; a deleted review stays in place, marked Deleted, so paging by its ID still works. */
    private final List<JsonObject> reviews;
    private final AtomicInteger nextReview = new AtomicInteger(100);

    NewsApi(StubServer server) {
        JsonObject seed = StubServer.seed("news");
        List<JsonObject> categories = StubServer.list(seed, "categories");
        news = StubServer.list(seed, "news");
        news.sort(Comparator.comparing((JsonObject n) -> n.get("AnnounceTime").getAsString()).reversed());
        reviews = StubServer.list(seed, "reviews");
        reviews.sort(Comparator.comparing((JsonObject r) -> r.get("ReviewTime").getAsString()).reversed());
        server.route("AutoNews/GetCategory", req -> StubServer.array(categories));
        server.route("AutoNews/GetList", req -> {
            List<JsonObject> page = new ArrayList<JsonObject>();
            for (JsonObject item : older(news, req.p("OlderThanMe"))) {
                if (page.size() < req.i("pageSize", 10) && matches(item, req)) {
                    page.add(full(item));
                }
            }
            return StubServer.array(page);
        });
        server.route("AutoNews/GetLastestOfAfterID", req -> {
            // The news newer than NewerThanMe; without it, those announced after LastUpdateTime
            // (yyyyMMddHHmmss), the time of the app's last request, filtered as in GetList.
            List<JsonObject> fresh = new ArrayList<JsonObject>();
            for (JsonObject item : newer(news, req.p("NewerThanMe"))) {
                if ((req.has("NewerThanMe") || !req.has("LastUpdateTime") || item.get("AnnounceTime")
                        .getAsString().replaceAll("\\D", "").compareTo(req.p("LastUpdateTime")) > 0)
                        && matches(item, req)) {
                    fresh.add(full(item));
                }
            }
            return StubServer.array(fresh);
        });
        server.route("AutoNews/GetNewsData", req -> {
            JsonObject item = find(news, req.p("NewsID"));
            return item == null ? null : full(item);
        });
        server.route("AutoNews/GetNewsPage", req -> {
            JsonObject item = find(news, req.p("NewsID"));
            if (item == null) {
                return StubServer.Raw.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
                        + "<body><p>该资讯不存在或已删除</p></body></html>");
            }
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>")
                    .append(item.get("Title").getAsString()).append("</title></head><body>");
            // displayDownlaod=n (the app's own spelling) leaves out the download banner: the app
            // shows the page itself; a shared link shows it.
            if (!"n".equals(req.p("displayDownlaod"))) {
                page.append("<div id=\"download\">下载宝村客户端，随时查看汽车资讯</div>");
            }
            page.append("<h2>").append(item.get("Title").getAsString()).append("</h2><p>")
                    .append(item.get("Source").getAsString()).append(" ")
                    .append(item.get("AnnounceTime").getAsString()).append("</p>");
            for (JsonElement img : item.getAsJsonArray("ImgList")) {
                page.append("<img src=\"/").append(img.getAsJsonObject().get("ImgURL").getAsString())
                        .append("\" width=\"100%\">");
            }
            for (String paragraph : item.get("Content").getAsString().split("\n")) {
                page.append("<p>").append(paragraph).append("</p>");
            }
            return StubServer.Raw.html(page.append("</body></html>").toString());
        });
        server.route("AutoNews/GetReviewList", req -> {
            List<JsonObject> page = new ArrayList<JsonObject>();
            synchronized (reviews) {
                for (JsonObject review : older(reviews, req.p("OlderThanMe"))) {
                    if (page.size() < req.i("pageSize", 10) && shown(review, req.p("NewsID"))) {
                        page.add(review);
                    }
                }
            }
            return StubServer.array(page);
        });
        server.route("AutoNews/GetReviewLastest", req -> {
            List<JsonObject> fresh = new ArrayList<JsonObject>();
            synchronized (reviews) {
                for (JsonObject review : newer(reviews, req.p("NewerThanMe"))) {
                    if (shown(review, req.p("NewsID"))) {
                        fresh.add(review);
                    }
                }
            }
            return StubServer.array(fresh);
        });
        server.route("AutoNews/ReviewNews", req -> {
            // The news item's new review count, or -1/-2 for an account that is not valid, -3 for
            // too many reviews today, 0 for an unknown news item.
            int valid = server.accounts.check(req.p("UserID"), req.p("Password"));
            if (valid != 0) {
                return valid;
            }
            if (find(news, req.p("NewsID")) == null) {
                return 0;
            }
            JsonObject user = server.accounts.find(req.p("UserID"));
            String account = user.get("UserName").getAsString();
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            synchronized (reviews) {
                int today = 0;
                for (JsonObject review : reviews) {
                    if (review.get("NewsID").getAsString().equals(req.p("NewsID"))
                            && review.get("ReviewerAccount").getAsString().equalsIgnoreCase(account)
                            && review.get("ReviewTime").getAsString().startsWith(now.substring(0, 10))) {
                        today++;
                    }
                }
                if (today >= REVIEWS_PER_DAY) {
                    return -3;
                }
                JsonObject review = new JsonObject();
                review.addProperty("ID", "R" + nextReview.getAndIncrement());
                review.addProperty("NewsID", req.p("NewsID"));
                review.addProperty("Reviewer", account);
                review.addProperty("ReviewerAccount", account);
                review.add("ReviewerIcon", user.get("IconURL"));
                review.addProperty("ReviewTime", now);
                review.addProperty("ReviewContent", req.p("ReviewContent"));
                reviews.add(0, review);
                return count(req.p("NewsID"));
            }
        });
        server.route("AutoNews/ReviewNewsEdit", req -> {
            synchronized (reviews) {
                JsonObject review = own(server, req);
                if (review == null) {
                    return server.accounts.check(req.p("UserID"), req.p("Password"));
                }
                review.addProperty("ReviewContent", req.p("ReviewContent"));
                return 1;
            }
        });
        server.route("AutoNews/ReviewNewsDelete", req -> {
            synchronized (reviews) {
                JsonObject review = own(server, req);
                if (review == null) {
                    return server.accounts.check(req.p("UserID"), req.p("Password"));
                }
                review.addProperty("Deleted", true);
                return 1;
            }
        });
    }

    /** The items after the one with this ID; all of them for no ID, none for an unknown one. */
    private static List<JsonObject> older(List<JsonObject> list, String id) {
        if (id.trim().isEmpty()) {
            return list;
        }
        JsonObject item = find(list, id);
        return item == null ? new ArrayList<JsonObject>() : list.subList(list.indexOf(item) + 1, list.size());
    }

    /** The items before the one with this ID; all of them for no ID, none for an unknown one. */
    private static List<JsonObject> newer(List<JsonObject> list, String id) {
        if (id.trim().isEmpty()) {
            return list;
        }
        JsonObject item = find(list, id);
        return item == null ? new ArrayList<JsonObject>() : list.subList(0, list.indexOf(item));
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject item : list) {
            if (item.get("ID").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Whether a news item has the request's CategoryID and KeyWord, where it gives them. */
    private static boolean matches(JsonObject item, StubServer.Req req) {
        return (!req.has("CategoryID") || item.get("CategoryID").getAsString().equals(req.p("CategoryID")))
                && (!req.has("KeyWord") || item.get("Title").getAsString().contains(req.p("KeyWord").trim()));
    }

    private static boolean shown(JsonObject review, String newsID) {
        return review.get("NewsID").getAsString().equals(newsID) && !review.has("Deleted");
    }

    private int count(String newsID) {
        int count = 0;
        synchronized (reviews) {
            for (JsonObject review : reviews) {
                if (shown(review, newsID)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The AutoNews the app reads, with its review and image counts. */
    private JsonObject full(JsonObject item) {
        JsonObject full = item.deepCopy();
        full.addProperty("CntReview", count(item.get("ID").getAsString()));
        full.addProperty("CntImg", item.getAsJsonArray("ImgList").size());
        return full;
    }

    /** The review ReviewesID when the UserID and Password are its author's, or null. */
    private JsonObject own(StubServer server, StubServer.Req req) {
        JsonObject review = find(reviews, req.p("ReviewesID"));
        if (review == null || review.has("Deleted")
                || server.accounts.check(req.p("UserID"), req.p("Password")) != 0) {
            return null;
        }
        String account = server.accounts.find(req.p("UserID")).get("UserName").getAsString();
        return review.get("ReviewerAccount").getAsString().equalsIgnoreCase(account) ? review : null;
    }
}
