/*
 * Sends mock web API requests through the ApiKeyFilter bean and reads the outcome from the filter
 * chain, the response and the Spring Security context. Each test starts with a fresh service
 * account, one key generated for it, a cleared audit log and an unauthenticated GET to
 * /suite/webapi/hello. filter() expects the chain to continue and returns the authenticated name,
 * while assertRefused() expects a 401 with a Basic challenge and no chain call. Two system
 * properties are switched on only inside try/finally, so they never leak into later tests.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.apikey.runtime.ApiKeyFilter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/** A web API request goes through the context's ApiKeyFilter bean, as the host serves it. */
class WebApiAuthenticationTest extends ApiKeyContextTest {
  /**
   * System property that, when "true", makes the filter pass issued or undecodable Bearer tokens
   * through unauthenticated instead of refusing them.
   */
  private static final String BEARER_TOGGLE = "ae.data-integrations.oauth-inbound";
  /**
   * System property that, when "true", makes a key request that already has a session get refused
   * instead of having its session invalidated.
   */
  private static final String SESSION_TOGGLE = "ae.keep-customers-happy.disallow-existing-session-with-api-keys";

  @Autowired
  ApiKeyFilter apiKeyFilter;

  String account;
  String token;
  MockHttpServletRequest request;
  MockHttpServletResponse response;
  MockFilterChain chain;

  @BeforeEach
  void aKeyAndARequest() {
    account = serviceAccount();
    token = generate("web key", account);
    // Removes the audit entries left by generating the key, so audit.messages.get(0) is the
    // filter's own entry.
    audit.messages.clear();
    newRequest();
  }

  /** A new request, made by nobody yet. */
  void newRequest() {
    // The security context is bound to the thread and filter() reads it afterwards, so a previous
    // request's authentication must not carry over.
    SecurityContextHolder.clearContext();
    request = new MockHttpServletRequest("GET", "/suite/webapi/hello");
    request.setContextPath("/suite");
    request.setServletPath("/webapi");
    // The mock does not derive context path, servlet path and path info from the URI, so each is
    // set by hand; the filter decides by servlet path, as pathsOutsideTheWebApiAreNotTouched
    // shows.
    request.setPathInfo("/hello");
    response = new MockHttpServletResponse();
    chain = new MockFilterChain();
  }

  /** The name the chain goes on as, or null when it goes on with nobody authenticated. */
  String filter() throws Exception {
    apiKeyFilter.doFilter(request, response, chain);
    // MockFilterChain records the request only when doFilter reaches it, so a null here means the
    // filter stopped the request.
    assertNotNull(chain.getRequest(), "the chain did not go on");
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    return authentication == null ? null : authentication.getName();
  }

  void assertRefused() throws Exception {
    apiKeyFilter.doFilter(request, response, chain);
    // The refused request never reached the chain.
    assertNull(chain.getRequest());
    assertEquals(401, response.getStatus());
    assertTrue(response.getHeader("WWW-Authenticate").startsWith("Basic"));
  }

  static String basic(String credentials) {
    // Base64-encodes the credentials into a Basic Authorization value; an empty side, as in token
    // + ":", leaves that part blank.
    return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void aKeyInTheHeaderAuthenticatesAsItsServiceAccount() throws Exception {
    request.addHeader("Appian-API-Key", token);

    assertEquals(account, filter());
    // Entries 3, 5 and 6 of the first audit row hold the action, the full request URL and the
    // client address of the mock request.
    assertEquals(List.of("USED", "http://localhost/suite/webapi/hello", "127.0.0.1"),
        List.of(((List<?>) audit.messages.get(0)).get(3), ((List<?>) audit.messages.get(0)).get(5), ((List<?>) audit.messages.get(0)).get(6)));
    // A successful use also stamps the key's last-used date.
    assertNotNull(key(token).getLastUsedDate());
  }

  @Nested
  class BasicHeader {
    @Test
    void keyAsUsernameOrAsPassword() throws Exception {
      // The key works as the username with an empty password, and also as the password with an
      // empty username.
      request.addHeader("Authorization", basic(token + ":"));
      assertEquals(account, filter());

      newRequest();
      request.addHeader("Authorization", basic(":" + token));
      assertEquals(account, filter());
    }

    @Test
    void aUserAndPasswordIsNoKey() throws Exception {
      request.addHeader("Authorization", basic("user:pass"));
      // An ordinary username and password is not taken as a key: the chain goes on with nobody
      // authenticated, and there is no 401.
      assertNull(filter());
    }
  }

  @Nested
  class BearerToggle {
    /**
     * A JWT with an issuer claim, signed with a different HMAC secret, so it cannot verify as one
     * of this module's keys.
     */
    private final String issued = com.auth0.jwt.JWT.create().withIssuer("https://idp.example")
        .sign(com.auth0.jwt.algorithms.Algorithm.HMAC256("other"));

    @Test
    void withTheToggleOffEveryBearerTokenIsAKey() throws Exception {
      request.addHeader("Authorization", "Bearer " + token);
      assertEquals(account, filter());

      newRequest();
      request.addHeader("Authorization", "Bearer " + issued);
      // With the toggle off, the filter treats this foreign Bearer token as a key, fails to verify
      // it and refuses the request.
      assertRefused();
    }

    @Test
    void withTheToggleOnIssuedOrUndecodableTokensAreLeftAlone() throws Exception {
      System.setProperty(BEARER_TOGGLE, "true");
      try {
        request.addHeader("Authorization", "Bearer " + issued);
        // With the toggle on, a foreign or malformed Bearer token passes through unauthenticated,
        // while the module's own key below still authenticates.
        assertNull(filter());

        newRequest();
        request.addHeader("Authorization", "Bearer not-a-token");
        assertNull(filter());

        newRequest();
        request.addHeader("Authorization", "Bearer " + token);
        assertEquals(account, filter());
      } finally {
        System.clearProperty(BEARER_TOGGLE);
      }
    }
  }

  @Nested
  class Precedence {
    @Test
    void theKeyHeaderWinsOverTheAuthorizationHeader() throws Exception {
      // Generates a second key as the administrator; newRequest() then clears the context, so the
      // filter starts unauthenticated.
      as(ADMIN);
      String other = generate("other", serviceAccount());
      newRequest();
      request.addHeader("Appian-API-Key", token);
      request.addHeader("Authorization", basic(other + ":"));
      assertEquals(account, filter());
    }

    @Test
    void theFirstKeyFoundIsTheOnlyOneTried() throws Exception {
      // A broken key in the key header gives a 401 even though the Authorization header carries a
      // valid key, so only the first key found is checked.
      request.addHeader("Appian-API-Key", token + "x");
      request.addHeader("Authorization", basic(token + ":"));
      assertRefused();
    }
  }

  @Nested
  class ExistingSession {
    @Test
    void byDefaultTheSessionIsInvalidatedAndTheKeyAuthenticates() throws Exception {
      MockHttpSession session = new MockHttpSession();
      request.setSession(session);
      request.addHeader("Appian-API-Key", token);

      assertEquals(account, filter());
      // By default the filter invalidates the existing session and then authenticates with the
      // key.
      assertTrue(session.isInvalid());
    }

    @Test
    void withTheToggleOnTheRequestIsRefused() throws Exception {
      System.setProperty(SESSION_TOGGLE, "true");
      try {
        request.setSession(new MockHttpSession());
        request.addHeader("Appian-API-Key", token);
        assertRefused();
      } finally {
        System.clearProperty(SESSION_TOGGLE);
      }
    }
  }

  @Test
  void anInvalidKeyIsRefusedWithABasicChallenge() throws Exception {
    // The token cut short by two characters no longer validates.
    request.addHeader("Appian-API-Key", token.substring(0, token.length() - 2));
    assertRefused();
  }

  @Test
  void pathsOutsideTheWebApiAreNotTouched() throws Exception {
    // With a servlet path outside /webapi, the key header is ignored and the chain goes on
    // unauthenticated.
    request.setServletPath("/portal");
    request.addHeader("Appian-API-Key", token);
    assertNull(filter());
  }
}
