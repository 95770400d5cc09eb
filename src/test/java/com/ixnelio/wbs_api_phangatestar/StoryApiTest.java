/*
 * Exercises the story endpoints through the ApiTest helpers plus a local story helper that posts
 * JSON fields as a new story. Most calls use the ok and expect forms without a role argument;
 * myStoriesNeedUserAuthority passes one explicitly. Tests cover generated codes, auto-creation
 * from a statement, paging, lookups, partial updates, hiding on delete, text filters and the
 * per-statement story list, which also holds the entry recorded when the statement was created.
 */
package com.ixnelio.wbs_api_phangatestar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class StoryApiTest extends ApiTest {

    /**
     * Wraps the fields in braces and posts them, returning the created story's JSON.
     */
    JsonNode story(String fields) throws Exception {
        return ok("POST", "/api/stories", "{" + fields + "}");
    }

    @Test
    void createLinksTheStatementAndGivesAUniqueCode() throws Exception {
        JsonNode statement = statement("'title':'linked'");
        // The id node is inserted as raw JSON, so its quotes come with it and the body stays
        // valid.
        JsonNode created = story("'statementId':" + statement.get("id") + ",'action':'Reviewed','note':'n'");
        assertEquals(statement.get("id"), created.get("statementId"));
        assertEquals(user.toString(), created.get("createdBy").asText());
        // Generated codes start with STR- and differ between stories, while a code given in the
        // body is kept as is.
        assertTrue(created.get("code").asText().startsWith("STR-"));
        assertNotEquals(created.get("code"), story("'action':'Other'").get("code"));
        assertEquals("given", story("'code':'given'").get("code").asText());
    }

    @Test
    void autoCreateTakesTheStatementStatusAndDefaultsTheActor() throws Exception {
        String statementId = statement("'status':'draft'").get("id").asText();
        // Parameters go in the query with no body; without actor the actor becomes User- plus the
        // first 8 characters of the caller's id, and the status is copied from the statement.
        JsonNode created = ok("POST", "/api/stories/auto-create?action=Viewed&statementId=" + statementId, null);
        assertEquals("User-" + user.toString().substring(0, 8), created.get("actor").asText());
        assertEquals("draft", created.get("status").asText());
        assertEquals(statementId, created.get("statementId").asText());
        assertEquals("Ana", ok("POST", "/api/stories/auto-create?action=Viewed&actor=Ana&statementId=" + statementId, null).get("actor").asText());
        // An unknown statementId answers 500 with an error message naming that id, not 404.
        JsonNode failed = send(status().is(500), "POST", "/api/stories/auto-create?action=Viewed&statementId=" + user, null);
        assertEquals("Statement not found with id: " + user, failed.get("error").asText());
    }

    @Test
    void listShowsTheNewestFirst() throws Exception {
        JsonNode created = story("'action':'Listed'");
        assertEquals(created.get("id"), ok("GET", "/api/stories?size=1", null).at("/content/0/id"));
    }

    @Test
    void myStoriesNeedUserAuthority() throws Exception {
        JsonNode created = story("'action':'Mine'");
        JsonNode page = ok("GET", "/api/stories/my", null, "USER");
        assertEquals(1, page.get("totalElements").asInt());
        assertEquals(created.get("id"), page.at("/content/0/id"));
        // The USER role sees exactly its one story, and ADMIN is refused.
        expect(403, "GET", "/api/stories/my", null, ADMIN);
    }

    @Test
    void byIdAndByCodeFindTheStory() throws Exception {
        JsonNode created = story("'action':'Found'");
        assertEquals("Found", ok("GET", "/api/stories/" + created.get("id").asText(), null).get("action").asText());
        assertEquals(created.get("id"), ok("GET", "/api/stories/code/" + created.get("code").asText(), null).get("id"));
        expect(404, "GET", "/api/stories/" + user, null);
        expect(404, "GET", "/api/stories/code/" + user, null);
    }

    @Test
    void updateChangesOnlyGivenFields() throws Exception {
        JsonNode created = story("'action':'Before','note':'kept'");
        JsonNode updated = ok("PUT", "/api/stories/" + created.get("id").asText(), "{'action':'After'}");
        assertEquals("After", updated.get("action").asText());
        assertEquals("kept", updated.get("note").asText());
        // Even an empty update body gives 404 for an unknown id.
        expect(404, "PUT", "/api/stories/" + user, "{}");
    }

    @Test
    void deleteHidesTheStory() throws Exception {
        String url = "/api/stories/" + story("'action':'Gone'").get("id").asText();
        ok("DELETE", url, null);
        expect(404, "GET", url, null);
        expect(404, "DELETE", url, null);
    }

    @Test
    void searchActionAndActorFindTheStory() throws Exception {
        // Lower-case a and b still find the upper-case values, so these filters ignore case; the
        // actor query with only the id finds nothing, so it must match the whole actor, unlike
        // search.
        JsonNode created = story("'action':'A" + user + "','actor':'B" + user + "'");
        assertEquals(created.get("id"), ok("GET", "/api/stories/search?keyword=" + user, null).at("/content/0/id"));
        assertEquals(created.get("id"), ok("GET", "/api/stories/action/a" + user, null).at("/content/0/id"));
        assertEquals(created.get("id"), ok("GET", "/api/stories/actor/b" + user, null).at("/content/0/id"));
        assertEquals(0, ok("GET", "/api/stories/actor/" + user, null).get("totalElements").asInt());
    }

    @Test
    void byStatementListsOnlyItsStories() throws Exception {
        JsonNode statement = statement("'title':'with stories'");
        story("'statementId':" + statement.get("id") + ",'action':'Second'");
        // This story has no statementId, so it must not appear in the statement's list checked
        // below.
        story("'action':'Elsewhere'");
        assertEquals("[Second, Statement Created]", actions(statement));
    }
}
