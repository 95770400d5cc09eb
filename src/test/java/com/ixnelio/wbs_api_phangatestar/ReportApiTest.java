/*
 * Checks the report endpoints end to end, as a fresh random user in each test. It covers creation,
 * listing, lookup by id and code, update, soft delete, search and filters, the active toggle,
 * statistics and status changes. Values built from the caller's UUID keep each test's rows apart
 * from others in the shared database.
 */
package com.ixnelio.wbs_api_phangatestar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class ReportApiTest extends ApiTest {

    @Test
    void createSetsTheCallerAsCreatorAndGivesACode() throws Exception {
        // The body supplies its own createdBy, yet the response must carry the caller's id, which
        // the server takes from the signed-in user.
        JsonNode created = report("'name':'Bribe','createdBy':'00000000-0000-0000-0000-000000000000'");
        assertEquals(user.toString(), created.get("createdBy").asText());
        assertTrue(created.get("code").asText().startsWith("RPT-"));
        assertTrue(created.get("isActived").asBoolean());
    }

    @Test
    void listShowsTheNewestFirst() throws Exception {
        JsonNode created = report("'name':'Listed'");
        // With size=1, the first entry must be the report just made, so the default order is
        // newest first.
        assertEquals(created.get("id"), ok("GET", "/api/reports?size=1", null).at("/content/0/id"));
    }

    @Test
    void myReportsAreTheCallersOnly() throws Exception {
        JsonNode created = report("'name':'Mine'");
        // The new random user has no other reports, so exactly one is expected.
        JsonNode page = ok("GET", "/api/reports/my", null);
        assertEquals(1, page.get("totalElements").asInt());
        assertEquals(created.get("id"), page.at("/content/0/id"));
    }

    @Test
    void byIdShowsTheEvidenceNotDeleted() throws Exception {
        String id = report("'name':'With evidence'").get("id").asText();
        ok("POST", "/api/evidences", "{'reportId':'" + id + "','filename':'kept.jpg'}");
        String deleted = ok("POST", "/api/evidences", "{'reportId':'" + id + "','filename':'gone.jpg'}").get("id").asText();
        ok("DELETE", "/api/evidences/" + deleted, null);
        // Evidence deleted through the API must be missing from the report's nested list, leaving
        // only kept.jpg.
        assertEquals("[kept.jpg]", ok("GET", "/api/reports/" + id, null).findValuesAsText("filename").toString());
        // The caller's UUID is no report id, so the lookup must give 404.
        expect(404, "GET", "/api/reports/" + user, null);
    }

    @Test
    void byCodeFindsTheReport() throws Exception {
        JsonNode created = report("'name':'Coded'");
        assertEquals(created.get("id"), ok("GET", "/api/reports/code/" + created.get("code").asText(), null).get("id"));
        expect(404, "GET", "/api/reports/code/" + user, null);
    }

    @Test
    void updateKeepsTheNameWhenBlank() throws Exception {
        String url = "/api/reports/" + report("'name':'Named','place':'Here'").get("id").asText();
        // A name of one space counts as blank and keeps the old name, while the non-blank place is
        // replaced.
        JsonNode updated = ok("PUT", url, "{'name':' ','place':'There'}");
        assertEquals("Named", updated.get("name").asText());
        assertEquals("There", updated.get("place").asText());
        // Even an empty body on an unknown id must give 404.
        expect(404, "PUT", "/api/reports/" + user, "{}");
    }

    @Test
    void deleteHidesTheReport() throws Exception {
        String url = "/api/reports/" + report("'name':'Gone'").get("id").asText();
        ok("DELETE", url, null);
        expect(404, "GET", url, null);
        expect(404, "DELETE", url, null);
    }

    @Test
    void searchCategoryAndStatusFindTheReport() throws Exception {
        JsonNode created = report("'name':'n','category':'C" + user + "','status':'S" + user + "'");
        // Keyword search ignores case, so a lower-case c finds the category stored with a capital
        // C.
        assertEquals(created.get("id"), ok("GET", "/api/reports/search?keyword=c" + user, null).at("/content/0/id"));
        assertEquals(created.get("id"), ok("GET", "/api/reports/category/C" + user, null).at("/content/0/id"));
        assertEquals(created.get("id"), ok("GET", "/api/reports/status/S" + user, null).at("/content/0/id"));
        // The status filter matches case exactly, so a lower-case s finds nothing.
        assertEquals(0, ok("GET", "/api/reports/status/s" + user, null).get("totalElements").asInt());
    }

    @Test
    void toggleFlipsTheActiveFlag() throws Exception {
        String url = "/api/reports/" + report("'name':'Toggled'").get("id").asText() + "/toggle-status";
        // Reports start active, so toggling twice returns false, then true.
        assertEquals(false, ok("PATCH", url, null).get("isActived").asBoolean());
        assertEquals(true, ok("PATCH", url, null).get("isActived").asBoolean());
        expect(404, "PATCH", "/api/reports/" + user + "/toggle-status", null);
    }

    @Test
    void statisticsCountAllActiveReportsForAdminsAndOwnOnesOtherwise() throws Exception {
        long before = ok("GET", "/api/reports/statistics", null, ADMIN).get("totalActiveReports").asLong();
        report("'name':'Active'");
        String inactive = report("'name':'Inactive'").get("id").asText();
        // The toggle makes the second report inactive, so the admin count must rise by one only.
        ok("PATCH", "/api/reports/" + inactive + "/toggle-status", null);
        JsonNode admin = ok("GET", "/api/reports/statistics", null, ADMIN);
        assertEquals(before + 1, admin.get("totalActiveReports").asLong());
        assertEquals("ADMIN", admin.get("scope").asText());
        JsonNode own = ok("GET", "/api/reports/statistics", null, "USER");
        // A USER sees only their own active reports, here the single active one, along with their
        // id.
        assertEquals(1, own.get("totalActiveReports").asLong());
        assertEquals(user.toString(), own.get("userId").asText());
    }

    @Test
    void statusUpdateSetsTheStatus() throws Exception {
        String url = "/api/reports/" + report("'status':'Dikirim'").get("id").asText() + "/status";
        // The response must carry the new status sent in the body.
        assertEquals("Disaring", ok("PATCH", url, "{'status':'Disaring'}").get("status").asText());
        expect(404, "PATCH", "/api/reports/" + user + "/status", "{'status':'Disaring'}");
    }

    @Test
    void statusesListsTheStatusNamesInOrder() throws Exception {
        JsonNode statuses = ok("GET", "/api/reports/statuses", null);
        // Nine status names are expected in a fixed order, so these checks pin the first and last
        // positions.
        assertEquals(9, statuses.size());
        assertEquals("Dibatalkan", statuses.get(0).asText());
        assertEquals("Keputusan Terakhir", statuses.get(8).asText());
    }
}
