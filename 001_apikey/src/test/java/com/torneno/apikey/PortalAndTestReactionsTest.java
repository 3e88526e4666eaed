/*
 * Drives the portal key calls and the test reactions against the beans of the shared test context,
 * then checks what ends up in the key store and the user directory. The three portal helpers build
 * a new portal service around the autowired beans on every call. They read the caller's service
 * context at that moment, so a user switched to with as(...) beforehand is the one the service
 * sees. PortalCalls covers generating, reading and revoking a portal key, and refusing a plain
 * service account. TestReactions covers bulk key population and the group and user reactions,
 * which designer() also uses to set up callers.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.config.ApiKeyDaoProvider;
import com.torneno.apikey.config.ApiKeyDtoMapper;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.config.AuditLogger;
import com.torneno.apikey.config.PortalsApiKeyDtoService;
import com.torneno.apikey.config.PortalsApiKeyServiceImpl;
import com.torneno.apikey.config.PortalsTokenServiceImpl;
import com.torneno.apikey.config.TokenService;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.exceptions.ApiKeyNotFoundException;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.stubs.ExpressionRegistry;

import java.sql.Timestamp;
import java.util.function.Supplier;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The portal key calls, built from the context's beans as the portals feature builds them, and the test reactions. */
class PortalAndTestReactionsTest extends ApiKeyContextTest {
  /**
   * Group id of the designer system role; designer() adds users to this group to give them
   * designer rights for the portal calls.
   */
  private static final Long DESIGNERS = SystemRoleAeImpl.DESIGNER.getGroupId();

  @Autowired
  ApiKeyService apiKeyService;
  @Autowired
  TokenService tokenService;
  @Autowired
  UserService userService;
  @Autowired
  ExtendedGroupService extendedGroupService;
  @Autowired
  ApiKeyDtoMapper apiKeyDtoMapper;
  @Autowired
  ApiKeyDaoProvider apiKeyDaoProvider;
  @Autowired
  AuditLogger auditLogger;
  @Autowired
  MembershipCheck membershipCheck;

  /**
   * Returns the signed token string. The key is stored with owner APPIAN_PORTALS and the given
   * portal id as its owner id, which the first PortalCalls test reads back through key(...).
   */
  String portalToken(String account, String portalId) throws ApiKeyException {
    return new PortalsTokenServiceImpl(apiKeyService, userService, extendedGroupService, tokenService)
        .generate(account, "portal key", ApiKeyOwner.APPIAN_PORTALS, portalId, caller());
  }

  /**
   * Unwraps the returned DTO into a Record so tests can read fields such as serviceAccountName and
   * ownerId by name. A portal id with no live key surfaces as ApiKeyNotFoundException.
   */
  Record portalKey(String portalId) throws ApiKeyException {
    return (Record) new PortalsApiKeyDtoService(apiKeyService, apiKeyDtoMapper, extendedGroupService)
        .getToken(ApiKeyOwner.APPIAN_PORTALS, portalId, caller()).toTypedValue().getValue();
  }

  /**
   * Returns true when this call revoked the key and false when it was already revoked, as
   * revokeRevokesOnce shows.
   */
  boolean revoke(long id) throws ApiKeyException {
    return new PortalsApiKeyServiceImpl(apiKeyDaoProvider, auditLogger, apiKeyTokenizer, membershipCheck, extendedGroupService, apiKeyService)
        .revokeToken(id, ExpressionRegistry.scriptContext());
  }

  /**
   * Read on every call rather than held in a field, so each portal call carries the script context
   * that is current when it runs.
   */
  static ServiceContext caller() {
    return ExpressionRegistry.scriptContext().getServiceContext();
  }

  /**
   * The reaction creates the user when the user does not yet exist, as
   * addAndRemoveGroupMembersMakingSureTheUsersExist checks, so a fresh unique name is enough.
   */
  String designer() {
    String designer = unique("designer.");
    reaction("test.addUsersToGroup", texts(designer), number(DESIGNERS));
    return designer;
  }

  @Nested
  class PortalCalls {
    @Test
    void generateMakesAKeyOwnedByThePortalAsTheAdministrator() throws Exception {
      String account = serviceAccount();
      String portal = unique("portal-");
      as(designer());

      ApiKey key = key(portalToken(account, portal));

      assertEquals(ApiKeyOwner.APPIAN_PORTALS, key.getOwner());
      assertEquals(portal, key.getOwnerId());
      // A designer makes the call, but the key's user id is the administrator's, not the
      // designer's.
      assertEquals(directory.get(ADMIN).getId(), key.getUserId());
    }

    @Test
    void getGivesThePortalsLiveKey() throws Exception {
      String account = serviceAccount();
      String portal = unique("portal-");
      // No as(...) here, so the key is made and read under whichever user the test starts as.
      portalToken(account, portal);

      Record key = portalKey(portal);
      assertEquals(account, key.getValue("serviceAccountName").getValue());
      assertEquals(portal, key.getValue("ownerId").getValue());
      // A portal id that was never used, so no key exists for it.
      assertThrows(ApiKeyNotFoundException.class, () -> portalKey(unique("no-portal-")));
    }

    @Test
    void revokeRevokesOnce() throws Exception {
      long id = key(portalToken(serviceAccount(), unique("portal-"))).getId();
      as(designer());

      assertTrue(revoke(id));
      // The second revoke reports false and changes nothing; the stored key stays revoked.
      assertFalse(revoke(id));
      assertTrue(apiKeyDao.getForId(id).get().isRevoked());
    }

    @Test
    void onlySystemAdministratorsAndDesignersMayCallThem() throws Exception {
      String account = serviceAccount();
      String portal = unique("portal-");
      long id = key(portalToken(account, portal)).getId();
      // Taken before switching user, so the check at the end proves the refused generate added no
      // live key.
      long keysBefore = apiKeyDao.countNonRevoked();
      // A plain service account is neither administrator nor designer, so each of the three calls
      // below must fail with ApiKeyException.
      as(account);

      assertThrows(ApiKeyException.class, () -> portalToken(account, unique("portal-")));
      assertThrows(ApiKeyException.class, () -> portalKey(portal));
      assertThrows(ApiKeyException.class, () -> revoke(id));
      assertEquals(keysBefore, apiKeyDao.countNonRevoked());
      // The refused revoke left the key unrevoked.
      assertFalse(apiKeyDao.getForId(id).get().isRevoked());
    }
  }

  @Nested
  class TestReactions {
    @Test
    void populateStoresTheGivenKeysInOrder() {
      String creator = unique("creator.");
      String account = unique("svc.populated.");
      // Two keys that differ in every field the reaction maps. The first is an inactive portal key
      // with a last-used time; the second is an active designer-application key with no owner id
      // and no last-used time.
      Value keys = Type.LIST_OF_DICTIONARY.valueOf(new Record[] {
          populated("first", creator, account, false, "APPIAN_PORTALS", "p1", new Timestamp(1_000)),
          populated("second", ADMIN, account, true, "DESIGNER_APPLICATION", null, null)});

      // The returned ids follow the order of the input list, so ids[0] is "first" and ids[1] is
      // "second".
      Integer[] ids = (Integer[]) reaction("test.apiKey.populateApiKeyData", keys, Value.TRUE).getValue();

      // Only the two populated keys count as non-revoked after the call.
      assertEquals(2, apiKeyDao.countNonRevoked());
      ApiKey first = apiKeyDao.getForId(ids[0]).get();
      assertEquals("first", first.getAlias());
      // Names in the input are resolved to directory ids: createdByUserName gives the user id and
      // serviceAccountName gives the service account id.
      assertEquals(directory.get(creator).getId(), first.getUserId());
      assertEquals(directory.get(account).getId(), first.getServiceAccountId());
      assertEquals(ApiKeyOwner.APPIAN_PORTALS, first.getOwner());
      assertEquals("p1", first.getOwnerId());
      // populated() sets createdDate to 500 ms after the epoch for every record, and it reads back
      // as epoch milliseconds.
      assertEquals(Long.valueOf(500), first.getCreatedDateAsLong());
      assertEquals(Long.valueOf(1_000), first.getLastUsedDateAsLong());
      assertFalse(first.isActive());
      ApiKey second = apiKeyDao.getForId(ids[1]).get();
      assertEquals("second", second.getAlias());
      assertTrue(second.isActive());
      // A null lastUsedDate in the input stays null on the stored key.
      assertEquals(null, second.getLastUsedDate());
    }

    /**
     * Builds one input dictionary for the populate reaction. Every record gets a fresh uuid and
     * the same createdDate; a null ownerId or used time is handed to text(...) or
     * Type.DATETIME.valueOf as null.
     */
    private Record populated(String alias, String creator, String account, boolean active, String owner, String ownerId, Timestamp used) {
      return (Record) FluentDictionary.create()
          .put("alias", text(alias))
          .put("uuid", text(unique("populated-")))
          .put("createdByUserName", text(creator))
          .put("serviceAccountName", text(account))
          .put("createdDate", Type.DATETIME.valueOf(new Timestamp(500)))
          .put("lastUsedDate", Type.DATETIME.valueOf(used))
          .put("isActive", active ? Value.TRUE : Value.FALSE)
          .put("owner", text(owner))
          .put("ownerId", text(ownerId))
          .toValue().getValue();
    }

    @Test
    void addAndRemoveGroupMembersMakingSureTheUsersExist() throws Exception {
      String user = unique("member.");
      // Each group reaction returns Value.TRUE when it succeeds.
      assertEquals(Value.TRUE, reaction("test.addUsersToGroup", texts(user), number(DESIGNERS)));
      assertTrue(directory.exists(user));
      assertTrue(directory.members(DESIGNERS).contains(user));

      assertEquals(Value.TRUE, reaction("test.removeUsersFromGroup", texts(user), number(DESIGNERS)));
      assertFalse(directory.members(DESIGNERS).contains(user));
    }

    @Test
    void anUnknownGroupFailsWithTheCodesMessage() {
      String user = unique("member.");
      // Group id 99 is meant to be unknown here; the Supplier lets assertThrows run the reaction
      // and capture its exception.
      Supplier<Value> add = () -> reaction("test.addUsersToGroup", texts(user), number(99));

      RuntimeException e = assertThrows(RuntimeException.class, add::get);
      assertEquals("Unable to modify group with id 99. Debug TestAddUsersToGroup to determine the root issue", e.getMessage());
      // The user was still created even though changing the group failed.
      assertTrue(directory.exists(user));
    }

    @Test
    void deleteUsersGoesOnPastAFailure() throws Exception {
      String first = serviceAccount();
      String last = serviceAccount();

      // The unknown name sits between two real accounts, so the checks on last show the reaction
      // carries on past the failure.
      assertEquals(Value.TRUE, reaction("test.deleteUsers", texts(first, unique("nobody."), last)));
      // Both real accounts, the one before and the one after the unknown name, end with status 0.
      assertEquals(0, directory.get(first).getStatus());
      assertEquals(0, directory.get(last).getStatus());
      // Deleting an account also removes it from the service-account group.
      assertFalse(directory.members(SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId()).contains(last));
    }
  }
}
