/*
 * Checks the evidence endpoints end to end over MockMvc, as a fresh random user in each test. Each
 * test first creates reports and statements through the API, then posts evidence against them and
 * reads back what was stored. The caller's own UUID doubles as a value no other row holds. It
 * serves both as an id that must give 404 and as unique search text.
 */
package com.ixnelio.wbs_api_phangatestar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class EvidenceApiTest extends ApiTest {

    /**
     * report.get("id") is a JSON text node, so it serialises with its own quotes. The fields
     * passed in must be further JSON members to follow the comma.
     */
    JsonNode evidence(JsonNode report, String fields) throws Exception {
        return ok("POST", "/api/evidences", "{'reportId':" + report.get("id") + "," + fields + "}");
    }

    @Test
    void createLinksTheReportAndStatementAndNeedsAKnownReport() throws Exception {
        JsonNode report = report("'name':'Bribe'");
        JsonNode statement = statement("'title':'Seen'");
        JsonNode created = evidence(report, "'filename':'a.jpg','statementId':" + statement.get("id"));
        assertEquals(report.get("id"), created.get("reportId"));
        assertEquals("Bribe", created.get("reportName").asText());
        assertEquals(statement.get("id"), created.get("statementId"));
        // The EVD- prefix comes from Evidence.onCreate, since the request gives no code.
        assertTrue(created.get("code").asText().startsWith("EVD-"));
        // The caller's UUID is no report's id, so naming it as reportId must give 404.
        expect(404, "POST", "/api/evidences", "{'reportId':'" + user + "','filename':'a.jpg'}");
    }

    @Test
    void listShowsAllToAdminsAndOwnReportsEvidenceOtherwise() throws Exception {
        JsonNode created = evidence(report("'name':'Own'"), "'filename':'own.jpg'");
        // With size=1, an admin's first page holds only the newest evidence overall, which must be
        // the one just made.
        assertEquals(created.get("id"), ok("GET", "/api/evidences?size=1", null, ADMIN).at("/content/0/id"));
        // Without the admin role, the list holds only evidence on the caller's own reports. For
        // this fresh user that is exactly one item.
        JsonNode own = ok("GET", "/api/evidences", null, "USER");
        assertEquals(1, own.get("totalElements").asInt());
        assertEquals(created.get("id"), own.at("/content/0/id"));
    }

    @Test
    void byIdAndByCodeFindTheEvidence() throws Exception {
        JsonNode created = evidence(report("'name':'r'"), "'filename':'found.jpg'");
        assertEquals("found.jpg", ok("GET", "/api/evidences/" + created.get("id").asText(), null).get("filename").asText());
        assertEquals(created.get("id"), ok("GET", "/api/evidences/code/" + created.get("code").asText(), null).get("id"));
        // The caller's UUID matches no evidence id or code, so both lookups must give 404.
        expect(404, "GET", "/api/evidences/" + user, null);
        expect(404, "GET", "/api/evidences/code/" + user, null);
    }

    @Test
    void byReportAndByStatementListTheirEvidence() throws Exception {
        JsonNode report = report("'name':'r'");
        JsonNode statement = statement("'title':'s'");
        evidence(report, "'filename':'first.jpg','statementId':" + statement.get("id"));
        evidence(report, "'filename':'second.jpg'");
        evidence(report("'name':'other'"), "'filename':'other.jpg'");
        // Newest first: second.jpg was posted after first.jpg. The other report's evidence stays
        // out, and only first.jpg was tied to the statement.
        assertEquals("[second.jpg, first.jpg]",
                ok("GET", "/api/evidences/report/" + report.get("id").asText(), null).findValuesAsText("filename").toString());
        assertEquals("[first.jpg]",
                ok("GET", "/api/evidences/statement/" + statement.get("id").asText(), null).findValuesAsText("filename").toString());
    }

    @Test
    void updateMovesTheEvidenceToAKnownReportOnly() throws Exception {
        JsonNode created = evidence(report("'name':'Old'"), "'filename':'moved.jpg'");
        JsonNode target = report("'name':'New'");
        String url = "/api/evidences/" + created.get("id").asText();
        // Only reportId and description are sent. The test expects filename to keep its value
        // while the report name follows the move.
        JsonNode updated = ok("PUT", url, "{'reportId':" + target.get("id") + ",'description':'d'}");
        assertEquals("New", updated.get("reportName").asText());
        assertEquals("moved.jpg", updated.get("filename").asText());
        // A move to an unknown report must give 404 and change nothing, so the description read
        // back stays d rather than lost.
        expect(404, "PUT", url, "{'reportId':'" + user + "','description':'lost'}");
        assertEquals("d", ok("GET", url, null).get("description").asText());
    }

    @Test
    void deleteHidesTheEvidence() throws Exception {
        String url = "/api/evidences/" + evidence(report("'name':'r'"), "'filename':'gone.jpg'").get("id").asText();
        ok("DELETE", url, null);
        // After delete, the evidence can no longer be read, and a second delete finds nothing and
        // gives 404.
        expect(404, "GET", url, null);
        expect(404, "DELETE", url, null);
    }

    @Test
    void searchAndFileTypeFindTheEvidence() throws Exception {
        JsonNode created = evidence(report("'name':'r'"), "'filename':'x.jpg','originalFilename':'O" + user + "','typeFile':'T" + user + "'");
        // Keyword search ignores case: a lower-case o finds the original filename stored with a
        // capital O.
        assertEquals(created.get("id"), ok("GET", "/api/evidences/search?keyword=o" + user, null).at("/content/0/id"));
        assertEquals(created.get("id"), ok("GET", "/api/evidences/type/T" + user, null).at("/content/0/id"));
        // The file type lookup matches case exactly, so a lower-case t finds nothing.
        assertEquals(0, ok("GET", "/api/evidences/type/t" + user, null).get("totalElements").asInt());
    }

    @Test
    void toggleFlipsTheActiveFlag() throws Exception {
        String url = "/api/evidences/" + evidence(report("'name':'r'"), "'filename':'t.jpg'").get("id").asText() + "/toggle-status";
        // Evidence starts active, so the first toggle returns false and the second returns true.
        assertEquals(false, ok("PATCH", url, null).get("isActived").asBoolean());
        assertEquals(true, ok("PATCH", url, null).get("isActived").asBoolean());
        expect(404, "PATCH", "/api/evidences/" + user + "/toggle-status", null);
    }

    @Test
    void statisticsCountTotalAndPerReport() throws Exception {
        // The total is read before and after because rows from earlier runs stay in the shared
        // database. Only the two new rows must be added.
        long before = ok("GET", "/api/evidences/statistics", null).get("totalActiveEvidences").asLong();
        JsonNode report = report("'name':'r'");
        evidence(report, "'filename':'1.jpg'");
        evidence(report, "'filename':'2.jpg'");
        assertEquals(before + 2, ok("GET", "/api/evidences/statistics", null).get("totalActiveEvidences").asLong());
        // The per-report count sees just this report's two items, whatever else the database
        // holds.
        assertEquals(2, ok("GET", "/api/evidences/statistics/report/" + report.get("id").asText(), null).get("totalActiveEvidences").asLong());
    }
}
