/*
 * Checks the rules under the jobs: alias format and trimming, the limit on live keys, generation
 * errors, the order of checks in validateToken, partial results of the bulk jobs, and that each
 * listed job is refused to a caller who is not an administrator. Some tests call ApiKeyService and
 * the store directly instead of the jobs.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyInactiveException;
import com.torneno.apikey.exceptions.ApiKeyNonServiceAccountException;
import com.torneno.apikey.exceptions.ApiKeyNotFoundException;
import com.torneno.apikey.exceptions.ApiKeyRevokedException;
import com.torneno.apikey.exceptions.ApiKeyTokenVerifyException;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.apikey.persistence.ApiKeyBuilder;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.core.expr.portable.Value;
import com.torneno.securetoken.Token;
import com.torneno.security.authz.SystemRoleAeImpl;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;

/** The rules that the key management jobs rest on. */
class KeyManagementRulesTest extends ApiKeyContextTest {
  @Autowired
  ApiKeyService apiKeyService;

  @Nested
  class AliasRules {
    @Test
    void blankOrTooLongAliasesAreRefused() {
      String account = serviceAccount();
      assertEquals("apiKey.alias.invalidFormat", error(generateAnswer("   ", account)));
      // The limit is 255 characters: 256 is refused and 255 accepted.
      assertEquals("apiKey.alias.invalidFormat", error(generateAnswer("x".repeat(256), account)));
      result(generateAnswer("x".repeat(255), account));
    }

    @Test
    void lengthIsCheckedBeforeTrimming() {
      // 250 letters plus 10 spaces make 260 characters, so the alias is refused although its
      // trimmed form would be only 250.
      assertEquals("apiKey.alias.invalidFormat", error(generateAnswer("x".repeat(250) + " ".repeat(10), serviceAccount())));
    }

    @Test
    void aliasesAreTrimmedWhenStoredAndCompared() {
      String alias = unique("padded ");
      long id = key(generate("  " + alias + "  ", serviceAccount())).getId();

      assertEquals(alias, apiKeyDao.getForId(id).get().getAlias());
      // Renaming to the same alias padded with spaces answers false, since the trimmed name is
      // unchanged.
      assertEquals(Value.FALSE, result(reaction("apiKey.editApiKeyAlias", number(id), text(" " + alias + " "))));
      assertFalse(apiKeyService.checkAliasUnique(null, alias + "   "));
    }
  }

  @Nested
  class KeyLimit {
    @Test
    void keysUpToTheLimitAreMadeAndThenRefused() {
      String account = serviceAccount();
      // Empties the shared store so the count of live keys starts at zero.
      apiKeyDao.deleteAll();
      for (int i = 0; i < 249; i++) {
        // Made straight through the store, so no tokens or audit lines are produced; create fills
        // the creator from the administrator caller.
        apiKeyDao.create(ApiKeyBuilder.builder().uuid(unique("limit-")).alias("k" + i)
            .serviceAccountId(directory.get(account).getId()).owner(ApiKeyOwner.DESIGNER_APPLICATION).build());
      }

      result(generateAnswer("the 250th", account));
      // 249 stored keys plus the 250th made by the job reach the limit, so the 251st is refused
      // with an error answer.
      assertEquals("apikey.creation.limitExceeded", error(generateAnswer("the 251st", account)));
      // Clears again so later tests in the shared context do not start near the limit.
      apiKeyDao.deleteAll();
    }
  }

  @Nested
  class GenerateErrors {
    @Test
    void accountOutsideTheServiceAccountGroupIsRefused() {
      // The administrator is a real user but not in the service account group, so the answer
      // carries the non-service-account error.
      assertEquals("authentication.apikey.nonServiceAccountException", error(generateAnswer("k", ADMIN)));
    }

    @Test
    void twoAccountsOrAPortalKeyWithoutOwnerIdPropagate() {
      String account = serviceAccount();
      // These come out of the reaction as IllegalArgumentException rather than as an error answer.
      assertThrows(IllegalArgumentException.class, () -> generateAnswer("k", account, serviceAccount()));
      assertThrows(IllegalArgumentException.class, () -> reaction("apiKey.generateApiKey",
          text("k"), texts(account), text("APPIAN_PORTALS"), new Value(null, null)));
    }
  }

  @Nested
  class ValidateTokenOrder {
    @Test
    void aForeignSignatureFailsFirst() {
      // Signed by Token with a key passed in here rather than by the module's tokenizer, so
      // verification fails before any key lookup.
      String foreign = Token.builder().withSubject("any").signSymmetric(new byte[32]);
      assertThrows(ApiKeyTokenVerifyException.class, () -> apiKeyService.validateToken(foreign));
    }

    @Test
    void aWellSignedUnknownKeyIsNotFound() {
      // Signed properly but naming a uuid that no stored key has.
      assertThrows(ApiKeyNotFoundException.class, () -> apiKeyService.validateToken(apiKeyTokenizer.create("no-such-uuid")));
    }

    @Test
    void inactiveIsReportedBeforeRevoked() throws Exception {
      String token = generate("k", serviceAccount());
      long id = key(token).getId();
      apiKeyService.deactivateToken(id);
      apiKeyService.revokeToken(id);
      // With the key both inactive and revoked, inactive is reported; only after reactivation is
      // the revoked check reached.
      assertThrows(ApiKeyInactiveException.class, () -> apiKeyService.validateToken(token));

      apiKeyService.reactivateToken(id);
      assertThrows(ApiKeyRevokedException.class, () -> apiKeyService.validateToken(token));
    }

    @Test
    void membershipIsCheckedOnEveryUse() throws Exception {
      String account = serviceAccount();
      String token = generate("k", account);
      ApiKey valid = (ApiKey) apiKeyService.validateToken(token);
      // Validation stamps the last used date on the key it returns and on the stored key.
      assertNotNull(valid.getLastUsedDate());
      assertNotNull(key(token).getLastUsedDate());

      reaction("test.removeUsersFromGroup", texts(account), number(SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId()));
      // Membership is checked again on each validation, so removing the account from the group
      // breaks a token that worked moments before.
      assertThrows(ApiKeyNonServiceAccountException.class, () -> apiKeyService.validateToken(token));
    }
  }

  @Nested
  class BulkResults {
    @Test
    void aKeyAlreadyInTheStateMakesTheResultFalse() {
      String account = serviceAccount();
      long active = key(generate("active", account)).getId();
      long inactive = key(generate("inactive", account)).getId();
      reaction("apiKey.deactivateApiKey", numbers(inactive));
      audit.messages.clear();

      // One key already inactive makes the whole answer false, yet the other key is still
      // deactivated and audited.
      assertEquals(Value.FALSE, result(reaction("apiKey.deactivateApiKey", numbers(active, inactive))));
      assertFalse(apiKeyDao.getForId(active).get().isActive());
      assertAudited("DEACTIVATED active administrator");
    }

    @Test
    void anUnknownKeyStopsTheKeysAfterIt() {
      String account = serviceAccount();
      long before = key(generate("before", account)).getId();
      long after = key(generate("after", account)).getId();

      // The unknown id ends the job with an error answer; the key before it stays deactivated and
      // the key after it is left active.
      assertEquals("authentication.apikey.notfound", error(reaction("apiKey.deactivateApiKey", numbers(before, 999_999, after))));
      assertFalse(apiKeyDao.getForId(before).get().isActive());
      assertTrue(apiKeyDao.getForId(after).get().isActive());
    }
  }

  @Nested
  class SystemAdministratorsOnly {
    @Test
    void otherUsersAreDeniedAndNothingChanges() {
      String account = serviceAccount();
      long id = key(generate("kept", account)).getId();
      long keysBefore = apiKeyDao.countNonRevoked();
      String name = unique("svc.denied.");
      as(account);

      // The sort job's argument calls apikey_getApiKeys inside the same lambda, so the denial may
      // come from that inner call.
      List<Supplier<Value>> jobs = List.of(
          () -> createServiceAccountAnswer(name, false),
          () -> generateAnswer("denied", account),
          () -> fn("apikey_getApiKeys"),
          () -> fn("apikey_sortApiKeys", fn("apikey_getApiKeys"), new Value(null, null)),
          () -> fn("apikey_checkAliasUnique", text("kept")),
          () -> reaction("apiKey.editApiKeyAlias", number(id), text("changed")),
          () -> reaction("apiKey.deactivateApiKey", numbers(id)),
          () -> reaction("apiKey.reactivateApiKey", numbers(id)),
          () -> reaction("apiKey.deleteApiKey", number(id)));
      jobs.forEach(job -> assertThrows(AccessDeniedException.class, job::get));

      ApiKey key = apiKeyDao.getForId(id).get();
      assertEquals("kept", key.getAlias());
      assertTrue(key.isActive() && !key.isRevoked());
      assertEquals(keysBefore, apiKeyDao.countNonRevoked());
      assertFalse(directory.exists(name));
      // The capture is not cleared in this test, so the only line is the creation done as
      // administrator in setup.
      assertAudited("CREATED kept administrator");
    }
  }
}
