/*
 * Exercises the statement REST endpoints end to end through helpers inherited from ApiTest.
 * Judging by how the tests use them, statement creates a record from a fragment of single-quoted
 * JSON fields, ok and expect send a request as a role and check the answer, and actions lists the
 * story actions recorded for a statement, newest first. Each test creates the statements it needs,
 * then asserts on the returned JSON, where lists come as pages with content and totalElements.
 * Role checks pair an allowed call with a 403 for a role outside the endpoint's set.
 */
package com.ixnelio.wbs_api_phangatestar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class StatementApiTest extends ApiTest {

    @Test
    void createSetsTheCallerAsCreatorAndRecordsAStory() throws Exception {
        // The body supplies a createdBy that differs from the caller's id, yet the response
        // carries the caller's id, so the client's value is ignored; with no reporter given, a
        // fixed default text comes back.
        JsonNode created = statement("'title':'Fraud','createdBy':'00000000-0000-0000-0000-000000000000'");
        assertEquals(user.toString(), created.get("createdBy").asText());
        assertEquals("Tidak ada", created.get("reporter").asText());
        // Creation alone yields exactly one story entry.
        assertEquals("[Statement Created]", actions(created));
    }

    @Test
    void listPagesNewestFirstAndSortsOnRequest() throws Exception {
        // Made in order, so 'aa' is the newest: with size=1 the default order puts it first, asc
        // puts another first, and page=1 reaches 'zz', so pages count from zero.
        statement("'title':'zz'");
        JsonNode newest = statement("'title':'aa'");
        JsonNode page = ok("GET", "/api/statements?size=1", null, ADMIN);
        assertEquals(newest.get("id"), page.at("/content/0/id"));
        assertEquals(1, page.get("content").size());
        assertNotEquals(newest.get("id"), ok("GET", "/api/statements?size=1&sortDir=asc", null, ADMIN).at("/content/0/id"));
        assertEquals("zz", ok("GET", "/api/statements?size=1&page=1", null, ADMIN).at("/content/0/title").asText());
        // Like a single statement, the list is for admins, verifiers and managers only
        expect(403, "GET", "/api/statements", null, "USER");
    }

    @Test
    void myStatementsAreTheCallersOnly() throws Exception {
        JsonNode mine = statement("'title':'mine'");
        // totalElements is 1 although the test could hold other rows, so the list holds only
        // statements this caller created.
        JsonNode page = ok("GET", "/api/statements/my", null, "ROLE_MANAGER");
        assertEquals(1, page.get("totalElements").asInt());
        assertEquals(mine.get("id"), page.at("/content/0/id"));
    }

    @Test
    void assignedToMeNeedsVerifikator() throws Exception {
        // The assignee is the caller's own id; the unassigned statement made next must not show up
        // for the verifier.
        JsonNode assigned = statement("'assignedTo':'" + user + "'");
        statement("'title':'not assigned'");
        JsonNode page = ok("GET", "/api/statements/assigned-to-me", null, "ROLE_VERIFIKATOR");
        assertEquals(1, page.get("totalElements").asInt());
        assertEquals(assigned.get("id"), page.at("/content/0/id"));
        // ADMIN is refused here, so this endpoint is limited to its own role rather than open to
        // every higher role.
        expect(403, "GET", "/api/statements/assigned-to-me", null, ADMIN);
    }

    @Test
    void verifiedToMeListsVerifiedStatementsForManagers() throws Exception {
        // The status is set at creation, so the statement is already verified for the manager's
        // list.
        JsonNode verified = statement("'status':'verified'");
        assertEquals(verified.get("id"), ok("GET", "/api/statements/verified-to-me", null, "ROLE_MANAGER").at("/content/0/id"));
        expect(403, "GET", "/api/statements/verified-to-me", null, "ROLE_VERIFIKATOR");
    }

    @Test
    void byIdFindsAndAnswers404WhenUnknown() throws Exception {
        JsonNode created = statement("'title':'find me'");
        assertEquals("find me", ok("GET", "/api/statements/" + created.get("id").asText(), null, ADMIN).get("title").asText());
        // The caller's id is reused as a statement id that exists nowhere, giving the 404 case.
        expect(404, "GET", "/api/statements/" + user, null, ADMIN);
    }

    @Test
    void byCodeFindsTheStatement() throws Exception {
        // The caller's id doubles as a code no other statement has.
        JsonNode created = statement("'code':'" + user + "'");
        assertEquals(created.get("id"), ok("GET", "/api/statements/code/" + user, null, ADMIN).get("id"));
    }

    @Test
    void updateChangesOnlyGivenFieldsAndRecordsAStory() throws Exception {
        JsonNode created = statement("'title':'old','category':'keep'");
        // The PUT body holds only title, and category survives, so absent fields are left as they
        // were.
        JsonNode updated = ok("PUT", "/api/statements/" + created.get("id").asText(), "{'title':'new'}", ADMIN);
        assertEquals("new", updated.get("title").asText());
        assertEquals("keep", updated.get("category").asText());
        assertEquals("[Statement Updated, Statement Created]", actions(created));
    }

    @Test
    void deleteHidesTheStatementAndRecordsAStory() throws Exception {
        JsonNode created = statement("'title':'gone'");
        String url = "/api/statements/" + created.get("id").asText();
        // After the delete, both a GET and a second DELETE answer 404, while actions still reads
        // the statement's stories, now headed by the delete entry.
        ok("DELETE", url, null, ADMIN);
        expect(404, "GET", url, null, ADMIN);
        expect(404, "DELETE", url, null, ADMIN);
        assertEquals("[Statement Deleted, Statement Created]", actions(created));
    }

    @Test
    void searchMatchesAnyFieldIgnoringCase() throws Exception {
        // The id inside the description is unique, and the upper-cased keyword still finds exactly
        // one match.
        JsonNode created = statement("'description':'about " + user + "'");
        JsonNode page = ok("GET", "/api/statements/search?keyword=" + user.toString().toUpperCase(), null, ADMIN);
        assertEquals(1, page.get("totalElements").asInt());
        assertEquals(created.get("id"), page.at("/content/0/id"));
    }

    @Test
    void categoryStatusAndPriorityFiltersMatchExactly() throws Exception {
        // Each field gets its own letter plus the caller's id so the values are unique; in the
        // loop, inserting X before the id gives a value that must match nothing.
        JsonNode created = statement("'category':'c" + user + "','status':'s" + user + "','priority':'p" + user + "'");
        for (String filter : new String[] {"category/c", "status/s", "priority/p"}) {
            assertEquals(created.get("id"), ok("GET", "/api/statements/" + filter + user, null, ADMIN).at("/content/0/id"));
            assertEquals(0, ok("GET", "/api/statements/" + filter + "X" + user, null, ADMIN).get("totalElements").asInt());
        }
    }

    @Test
    void statisticsCountTheStatementsNotDeleted() throws Exception {
        // A baseline is read first so other rows don't matter; one kept and one deleted statement
        // raise the count by exactly one.
        long before = ok("GET", "/api/statements/statistics", null, ADMIN).get("totalStatements").asLong();
        statement("'title':'counted'");
        String deleted = statement("'title':'not counted'").get("id").asText();
        ok("DELETE", "/api/statements/" + deleted, null, ADMIN);
        assertEquals(before + 1, ok("GET", "/api/statements/statistics", null, ADMIN).get("totalStatements").asLong());
    }

    @Test
    void patchStatusKeepsInformationWhenNoneIsGiven() throws Exception {
        // information is a JSON object; a PATCH without it keeps {"step":1}, and one that carries
        // it replaces it along with the status.
        String url = "/api/statements/" + statement("'information':{'step':1}").get("id").asText() + "/status";
        assertEquals("{\"step\":1}", ok("PATCH", url, "{'status':'verified'}", ADMIN).get("information").toString());
        JsonNode patched = ok("PATCH", url, "{'status':'closed','information':{'step':2}}", ADMIN);
        assertEquals("closed", patched.get("status").asText());
        assertEquals(2, patched.at("/information/step").asInt());
    }

    @Test
    void assignSetsTheAssigneeRecordsAStoryAndNeedsAnAssignee() throws Exception {
        JsonNode created = statement("'title':'to assign'");
        String url = "/api/statements/" + created.get("id").asText() + "/assign";
        assertEquals(user.toString(), ok("PUT", url, "{'assignedTo':'" + user + "'}", ADMIN).get("assignedTo").asText());
        assertEquals("[Statement Assigned, Statement Created]", actions(created));
        // A body without assignedTo is refused with 400; an unknown statement gives 404 even with
        // a valid body.
        expect(400, "PUT", url, "{'information':{}}", ADMIN);
        expect(404, "PUT", "/api/statements/" + user + "/assign", "{'assignedTo':'" + user + "'}", ADMIN);
    }

    @Test
    void tokensAreRequiredAndRolesChecked() throws Exception {
        // mvc.perform is used directly here so no token is sent, and both GET and POST answer 401.
        mvc.perform(get("/api/statements")).andExpect(status().isUnauthorized());
        mvc.perform(post("/api/statements")).andExpect(status().isUnauthorized());
        expect(403, "GET", "/api/statements/statistics", null, "USER");
    }
}
