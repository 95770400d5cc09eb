package com.ixnelio.wbs_api_phangatestar;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;

/**
 * Calls the API over MockMvc with real signed tokens against the real PostgreSQL. Each test method
 * runs as a new random user, and uses that UUID as a unique value, so rows of earlier runs do not
 * disturb it. Bodies may use ' for ".
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ApiTest {

    static final String ADMIN = "ROLE_ADMIN";

    @Autowired
    MockMvc mvc;

    @Value("${wbs.jwt.secret}")
    String secret;

    final UUID user = UUID.randomUUID();

    JsonNode send(ResultMatcher expected, String method, String url, String body, String... roles) throws Exception {
        SignedJWT token = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256),
                new JWTClaimsSet.Builder().subject(user.toString()).claim("roles", List.of(roles)).build());
        token.sign(new MACSigner(secret.getBytes(StandardCharsets.UTF_8)));
        String json = mvc.perform(request(HttpMethod.valueOf(method), url)
                        .header("Authorization", "Bearer " + token.serialize())
                        .contentType(MediaType.APPLICATION_JSON)
                        .content(body == null ? "" : body.replace('\'', '"')))
                .andExpect(expected).andReturn().getResponse().getContentAsString();
        return json.isEmpty() ? null : new ObjectMapper().readTree(json);
    }

    // Expects success and returns the answer's data
    JsonNode ok(String method, String url, String body, String... roles) throws Exception {
        return send(status().is2xxSuccessful(), method, url, body, roles).path("data");
    }

    void expect(int status, String method, String url, String body, String... roles) throws Exception {
        send(status().is(status), method, url, body, roles);
    }

    JsonNode statement(String fields) throws Exception {
        return ok("POST", "/api/statements", "{" + fields + "}", ADMIN);
    }

    JsonNode report(String fields) throws Exception {
        return ok("POST", "/api/reports", "{" + fields + "}");
    }

    // The actions of the stories recorded for a statement, newest first
    String actions(JsonNode statement) throws Exception {
        return ok("GET", "/api/stories/statement/" + statement.get("id").asText(), null).findValuesAsText("action").toString();
    }
}
