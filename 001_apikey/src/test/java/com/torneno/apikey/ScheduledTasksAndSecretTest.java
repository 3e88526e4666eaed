/*
 * Runs the module's background jobs and the signing-secret lookup directly through the beans of
 * the shared test context, then checks their effects. The visibility sync is checked against the
 * security it stores and the writes the user directory logs. The data metrics are checked against
 * a key store built up from an empty start. The secret repository is checked against a certificate
 * made to look expired.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.ag.ExtendedUserService;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.crypto.ApiKeySecretRepository;
import com.torneno.apikey.crypto.ApiKeySecretRepositoryImpl;
import com.torneno.apikey.exceptions.ApiKeyTokenVerifyException;
import com.torneno.apikey.logging.ApiKeyDataMetrics;
import com.torneno.apikey.logging.ApiKeyDataMetricsLogger;
import com.torneno.apikey.persistence.ApiKeyBuilder;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.apikey.tasks.ServiceAccountVisibilitySync;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.security.ssl.CertificateData;
import com.torneno.security.ssl.CertificateService;
import com.torneno.stubs.UserDirectory;
import com.torneno.suiteapi.common.Security;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The jobs that run by themselves, called through the beans as the context joins them. */
class ScheduledTasksAndSecretTest extends ApiKeyContextTest {
  private static final Long SERVICE_ACCOUNTS = SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId();
  private static final Long DESIGNERS = SystemRoleAeImpl.DESIGNER.getGroupId();

  @Autowired
  ServiceAccountVisibilitySync serviceAccountVisibilitySync;
  @Autowired
  ExtendedUserService extendedUserService;
  @Autowired
  ExtendedGroupService extendedGroupService;
  @Autowired
  ApiKeyDataMetricsLogger apiKeyDataMetricsLogger;
  @Autowired
  ApiKeyService apiKeyService;
  @Autowired
  ApiKeySecretRepository apiKeySecretRepository;
  @Autowired
  CertificateService certificateService;

  @Test
  void visibilitySyncSetsDifferingViewersToDesignersOnly() {
    String differing = serviceAccount();
    String right = serviceAccount();
    Security security = extendedUserService.getSecurityForUser(differing);
    // Gives one account a viewer list that differs from designers-only by the extra group 99; the
    // other account keeps what serviceAccount() gave it.
    security.getNative().setActorsInRole("viewer", "groups", new Long[] {DESIGNERS, 99L});
    // The changed Security has to be written back before the sync can see the differing viewers.
    extendedUserService.setSecurityForUser(differing, security);

    // Captures messages logged by the user directory while the sync runs; closing the capture at
    // the end of the block stops it.
    try (LogCapture writes = new LogCapture(Logger.getLogger(UserDirectory.class))) {
      serviceAccountVisibilitySync.run();

      List<String> written = writes.messages.stream().map(String::valueOf).collect(Collectors.toList());
      // Exactly one security write for the differing account and none for the matching one shows
      // that the sync writes only accounts whose viewers differ.
      assertEquals(1, written.stream().filter(m -> m.startsWith("security set for user " + differing + ":")).count());
      assertFalse(written.stream().anyMatch(m -> m.startsWith("security set for user " + right + ":")));
    }
    Map<?, ?> viewers = (Map<?, ?>) extendedUserService.getSecurityForUser(differing).getNative().get("viewer");
    // The viewers are now the designers group alone; group 99 has been dropped.
    assertArrayEquals(new Long[] {DESIGNERS}, (Long[]) viewers.get("groups"));
  }

  @Test
  void dataMetricsCountKeysAndServiceAccounts() throws Exception {
    // Clearing all keys and all service-account memberships gives the all-zero baseline, so the
    // later figures depend only on what this test adds.
    apiKeyDao.deleteAll();
    extendedGroupService.removeMemberUsers(directory.members(SERVICE_ACCOUNTS).toArray(new String[0]), SERVICE_ACCOUNTS);
    assertEquals(List.of(0, 0, 0, 0, 0.0), ApiKeyDataMetrics.getStatsAsList(apiKeyDataMetricsLogger.getApiKeyStats()));

    String two = serviceAccount();
    String deleted = serviceAccount();
    serviceAccount();
    generate("first", two);
    // Deactivate takes a list of ids and delete takes a single id. Afterwards the account two
    // holds one key left active and one deactivated, and the key made for deleted goes through
    // deleteApiKey.
    reaction("apiKey.deactivateApiKey", numbers(key(generate("second", two)).getId()));
    reaction("apiKey.deleteApiKey", number(key(generate("gone", deleted)).getId()));
    // The outsider is in the designers group, not the service-account group, and its three keys
    // are created straight through the dao.
    String outsider = unique("outsider.");
    reaction("test.addUsersToGroup", texts(outsider), number(DESIGNERS));
    for (int i = 0; i < 3; i++) {
      apiKeyDao.create(ApiKeyBuilder.builder().uuid(unique("outside-")).alias("o" + i)
          .serviceAccountId(directory.get(outsider).getId()).owner(ApiKeyOwner.DESIGNER_APPLICATION).build());
    }

    // The whole list is compared at once against the inputs set up above: three service accounts
    // in the group, two keys for one of them with one deactivated, one deleted key, and three keys
    // for the outsider.
    assertEquals(List.of(4, 1, 3, 2, 5.0 / 3), ApiKeyDataMetrics.getStatsAsList(apiKeyDataMetricsLogger.getApiKeyStats()));
  }

  @Test
  void anExpiredSecretIsReplacedBeforeUse() throws Exception {
    String oldToken = generate("signed before", serviceAccount());
    CertificateData expired = certificateService.getByAlias(ApiKeySecretRepositoryImpl.API_KEY_SECRET);
    // The certificate object returned by getByAlias is given an expiry one second in the past, and
    // its key bytes are kept to compare with whatever replaces them.
    expired.setDateOfExpiration(new java.sql.Date(System.currentTimeMillis() - 1000));
    byte[] oldSecret = expired.getSerializedKey();

    // Asking for the secret is what finds it expired and replaces it; the returned value itself is
    // not needed.
    apiKeySecretRepository.getApiKeySecret();

    CertificateData replaced = certificateService.getByAlias(ApiKeySecretRepositoryImpl.API_KEY_SECRET);
    assertFalse(ApiKeySecretRepositoryImpl.isNullOrExpired(replaced));
    // The replacement holds different key bytes, not the same key with a new date.
    assertFalse(java.util.Arrays.equals(oldSecret, replaced.getSerializedKey()));
    // A token signed with the old secret no longer verifies, while a token signed after the
    // replacement does.
    assertThrows(ApiKeyTokenVerifyException.class, () -> apiKeyService.validateToken(oldToken));
    apiKeyService.validateToken(generate("signed after", serviceAccount()));
  }
}
