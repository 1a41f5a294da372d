/*
 * Part of the backend replacement (see StubServer): the claim guide (insurer, province, case and
 * car type, then the claim tree down to a leaf and its papers) and the expressway SOS phones,
 * seeded from data/sos.json with the insurers of data/insu.json and the provinces of
 * data/city.json.
 */
package com.zalraria.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class SosApi {

    SosApi(StubServer server) {
        JsonObject seed = StubServer.seed("sos");
        List<JsonObject> companies = StubServer.list(StubServer.seed("insu"), "companies");
        List<JsonObject> provinces = StubServer.list(StubServer.seed("city"), "provinces");
        List<JsonObject> claims = StubServer.list(seed, "claims");
        List<JsonObject> claimItems = StubServer.list(seed, "claimItems");
        List<JsonObject> papers = StubServer.list(seed, "papers");
        List<JsonObject> expressways = StubServer.list(seed, "expressways");
        List<JsonObject> provinceSOS = StubServer.list(seed, "provinceSOS");
        server.route("SOS/GetInsuCompanyInfo", req -> {
            List<JsonObject> insurers = new ArrayList<JsonObject>();
            for (JsonObject company : companies) {
                insurers.add(CityApi.pair(company.get("ID").getAsString(),
                        company.get("InsuranceName").getAsString()));
            }
            return StubServer.array(insurers);
        });
        server.route("SOS/GetProvinceList", req -> {
            List<String> names = new ArrayList<String>();
            for (JsonObject province : provinces) {
                names.add(province.get("Name").getAsString());
            }
            return names;
        });
        server.route("SOS/GetClaimByName", req -> {
            // The root of the claim tree for this choice; HasChildren is false where there is none.
            JsonObject first = new JsonObject();
            first.addProperty("HasChildren", false);
            for (JsonObject claim : claims) {
                if (claim.get("InsuID").getAsString().equals(req.p("InsuID"))
                        && claim.get("ProvinceName").getAsString().equals(req.p("ProvinceName"))
                        && claim.get("CaseTypeName").getAsString().equals(req.p("CaseTypeName"))
                        && claim.get("CarTypeName").getAsString().equals(req.p("CarTypeName"))) {
                    String root = claim.get("ID").getAsString();
                    first.addProperty("HasChildren", !children(claimItems, req.p("InsuID"), root).isEmpty());
                    first.add("currentNoteID", claim.get("ID"));
                    first.add("CurrentNodeDesc", claim.get("Desc"));
                }
            }
            return first;
        });
        server.route("SOS/GetClaimItems", req ->
                StubServer.array(children(claimItems, req.p("InsuID"), req.p("currentNoteID"))));
        server.route("SOS/GetPapers", req -> {
            List<JsonObject> leafPapers = new ArrayList<JsonObject>();
            for (JsonObject paper : papers) {
                if (paper.get("NodeID").getAsString().equals(req.p("currentNoteID"))) {
                    leafPapers.add(paper);
                }
            }
            return StubServer.array(leafPapers);
        });
        server.route("SOS/GetExpresswaySOS", req -> {
            for (JsonObject expressway : expressways) {
                if (expressway.get("ProvinceID").getAsString().equals(req.p("ProvinceID"))) {
                    return expressway.getAsJsonArray("Roads");
                }
            }
            return new JsonArray();
        });
        server.route("SOS/GetProvinceSOS", req -> {
            for (JsonObject sos : provinceSOS) {
                if (sos.get("ProvinceID").getAsString().equals(req.p("ProvinceID"))) {
                    return sos.get("Tel").getAsString();
                }
            }
            return "";
        });
    }

    /** The insurer's tree items under the node with this ID. */
    private static List<JsonObject> children(List<JsonObject> items, String insuID, String nodeID) {
        List<JsonObject> children = new ArrayList<JsonObject>();
        for (JsonObject item : items) {
            if (item.get("PID").getAsString().equals(nodeID)
                    && item.get("InsuranceID").getAsString().equals(insuID)) {
                children.add(item);
            }
        }
        return children;
    }
}
