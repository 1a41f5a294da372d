/*
 * Part of the backend replacement (see StubServer): users, login and sessions, third-party login,
 * password change, logout and the version check, seeded from data/accounts.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

public class Accounts {

    /** The app's cst_Authentication_* codes. */
    static final String LOCKED = "2", ERROR_PASSWORD = "3", UNKNOWN_USER = "4";

    private final List<JsonObject> users;
    private final JsonObject version;

    Accounts(StubServer server) {
        JsonObject seed = StubServer.seed("accounts");
        users = StubServer.list(seed, "users");
        version = seed.getAsJsonObject("version");
        server.route("SystemAccount/Login", req -> {
            JsonObject user = find(req.p("UserName"));
            String code = user == null ? UNKNOWN_USER
                    : !user.get("Password").getAsString().equals(req.p("Password")) ? ERROR_PASSWORD
                    : user.has("Locked") && user.get("Locked").getAsBoolean() ? LOCKED : null;
            if (code != null) {
                throw new StubServer.Status(code);
            }
            req.replySession = UUID.randomUUID().toString();
            server.sessions.put(req.replySession, user.get("UserID").getAsString());
            return info(user);
        });
        server.route("SystemAccount/ThirdPartyLogin", req -> {
            String userID = req.p("platformName") + "_" + req.p("UserId");
            JsonObject user = find(userID);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("UserID", userID);
                user.addProperty("UserName", req.p("UserName"));
                user.addProperty("IconURL", req.p("UserIcon"));
                user.addProperty("IsGarageUser", false);
                user.addProperty("IsOldCarSeller", false);
                synchronized (users) {
                    users.add(user);
                }
            }
            user.addProperty("Password", req.p("Password"));
            return info(user);
        });
        server.route("SystemAccount/ChangePass", req -> {
            req.requireSession();
            JsonObject user = find(req.p("UserName"));
            if (user == null) {
                return UNKNOWN_USER;
            }
            if (!user.get("Password").getAsString().equals(req.p("PasswordOld"))) {
                return ERROR_PASSWORD;
            }
            user.addProperty("Password", req.p("PasswordNew"));
            return "0";
        });
        server.route("SystemAccount/Logout", req -> {
            if (req.sessionID != null) {
                server.sessions.remove(req.sessionID);
            }
            return "0";
        });
        server.route("SystemAccount/HasNewVersion", req -> {
            JsonObject answer = new JsonObject();
            long newest = version.get("versionNo").getAsLong();
            answer.addProperty("hasNewVersion", newest > req.i("currentVersion", 0));
            answer.addProperty("url", version.get("url").getAsString());
            answer.addProperty("versionNo", newest);
            return answer;
        });
    }

    /** The user whose UserID or UserName this is. */
    public JsonObject find(String name) {
        synchronized (users) {
            for (JsonObject user : users) {
                if (user.get("UserID").getAsString().equals(name)
                        || user.get("UserName").getAsString().equals(name)) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Checks the UserID and Password that a review or an upload sends: -1 for an unknown user,
     * -2 for a wrong password, 0 when they fit.
     */
    public int check(String userID, String password) {
        JsonObject user = find(userID);
        if (user == null) {
            return -1;
        }
        return user.get("Password").getAsString().equals(password) ? 0 : -2;
    }

    /** The review ReviewesID among these, when UserID and Password are its author's; otherwise null. */
    public JsonObject ownReview(StubServer.Req req, List<JsonObject> reviews) {
        if (check(req.p("UserID"), req.p("Password")) != 0) {
            return null;
        }
        String account = find(req.p("UserID")).get("UserName").getAsString();
        for (JsonObject r : reviews) {
            if (r.get("ID").getAsString().equals(req.p("ReviewesID"))
                    && r.get("ReviewerAccount").getAsString().equalsIgnoreCase(account)) {
                return r;
            }
        }
        return null;
    }

    /** The AccountInfo the app reads. */
    private static JsonObject info(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"UserName", "UserID", "IconURL", "IsGarageUser", "IsOldCarSeller"}) {
            info.add(key, user.get(key));
        }
        return info;
    }
}
