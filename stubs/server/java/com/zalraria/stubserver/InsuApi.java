/*
 * Part of the backend replacement (see StubServer): the insurance companies with their phone
 * numbers and logos, seeded from data/insu.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonObject;

import java.util.List;

class InsuApi {

    InsuApi(StubServer server) {
        List<JsonObject> companies = StubServer.list(StubServer.seed("insu"), "companies");
        server.route("InsuCompany/GetInsuCompanyInfo", req -> StubServer.array(companies));
    }
}
