/*
 * Runs each key management job through the registry as the administrator and checks both the
 * answer and the lasting effect: profiles, group membership and security of service accounts,
 * stored key fields, listed dictionaries, sort order, alias checks and audit lines. Tests that
 * compare audit lines clear the capture after their setup keys are made, so only the job under
 * test is counted.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.ag.ExtendedUserService;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.exceptions.ApiKeyRevokedException;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.core.util.FluentValueList;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.personalization.UserProfile;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;

/** One test for each key management job, started as the console starts it. */
class KeyManagementJobsTest extends ApiKeyContextTest {
  @Autowired
  ExtendedUserService extendedUserService;
  @Autowired
  ApiKeyService apiKeyService;

  @Test
  void createServiceAccount() throws Exception {
    String name = unique("svc.create.");
    // The reaction answers with the account name itself.
    assertEquals(name, result(createServiceAccountAnswer(name, false)).getValue());

    UserProfile user = directory.get(name);
    assertEquals(name, user.getFirstName());
    assertEquals("Service Account", user.getLastName());
    assertEquals(UserProfile.USER_TYPE_BASIC, user.getUserTypeId());
    assertTrue(directory.members(SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId()).contains(name));
    Map<?, ?> viewers = (Map<?, ?>) extendedUserService.getSecurityForUser(name).getNative().get("viewer");
    // The account's security gives exactly one viewer group, the designer group.
    assertArrayEquals(new Long[] {SystemRoleAeImpl.DESIGNER.getGroupId()}, (Long[]) viewers.get("groups"));

    String longName = unique("svc.a-very-long-service-account-name-");
    result(createServiceAccountAnswer(longName, true));
    // First names keep 32 characters, so svc.a-very-long-service-account-name-N becomes
    // svc.a-very-long-service-account-... ; the extra true argument makes the account a system
    // administrator type.
    assertEquals(longName.substring(0, 32) + "...", directory.get(longName).getFirstName());
    assertEquals(UserProfile.USER_TYPE_SYS_ADMIN, directory.get(longName).getUserTypeId());

    // The same name again is refused as not unique, and a name with a space and ! as an invalid
    // format; both come back as error answers, not exceptions.
    assertEquals("apiKey.error.serviceAccount.notUnique", error(createServiceAccountAnswer(name, false)));
    assertEquals("apiKey.error.serviceAccount.invalidFormat", error(createServiceAccountAnswer("bad name!", false)));
  }

  @Test
  void generateKey() {
    String account = serviceAccount();
    String token = generate("build key", account);

    ApiKey key = key(token);
    assertEquals("build key", key.getAlias());
    // The creator is the calling administrator and the service account is the one named, both
    // stored as user ids.
    assertEquals(directory.get(ADMIN).getId(), key.getUserId());
    assertEquals(directory.get(account).getId(), key.getServiceAccountId());
    assertAudited("CREATED build key administrator");
  }

  @Test
  void listKeys() {
    String valid = serviceAccount();
    String inactive = serviceAccount();
    String notServiceAccount = serviceAccount();
    long validKey = key(generate("valid", valid)).getId();
    long inactiveKey = key(generate("inactive", inactive)).getId();
    long otherKey = key(generate("other", notServiceAccount)).getId();
    // Deleting one account makes its key INACTIVE and taking another out of the service account
    // group makes its key NOT_A_SERVICE_ACCOUNT, while both keys stay listed.
    reaction("test.deleteUsers", texts(inactive));
    reaction("test.removeUsersFromGroup", texts(notServiceAccount), number(SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId()));

    Map<Long, Record> listed = new HashMap<>();
    for (Value item : (Value[]) result(fn("apikey_getApiKeys")).getValue()) {
      // Ids come back as platform integers, so they are read through Number and widened to long
      // for the map keys.
      listed.put(((Number) field(item, "id")).longValue(), (Record) item.getValue());
    }

    Record key = listed.get(validKey);
    assertEquals("valid", key.getValue("alias").getValue());
    assertEquals(valid, key.getValue("serviceAccountName").getValue());
    assertEquals(ADMIN, key.getValue("createdByUserName").getValue());
    assertNotNull(key.getValue("uuid").getValue());
    assertTrue(key.getValue("createdDate").getValue() instanceof Timestamp);
    // A key that was never used has a null last used date, and the owner is the one given at
    // generation.
    assertTrue(key.getValue("lastUsedDate").isNull());
    assertEquals(Boolean.TRUE, key.getValue("isActive").getValue());
    assertEquals("DESIGNER_APPLICATION", key.getValue("owner").getValue());
    assertEquals("VALID", key.getValue("serviceAccountStatus").getValue());
    assertEquals("INACTIVE", listed.get(inactiveKey).getValue("serviceAccountStatus").getValue());
    assertEquals("NOT_A_SERVICE_ACCOUNT", listed.get(otherKey).getValue("serviceAccountStatus").getValue());
  }

  /**
   * Expected orders follow from the four rows below: alias ascending is a(3), b(1), c(4), then the
   * null row 2, but for the other fields the null row comes first, e.g. createdDate ascending is
   * 2, then 1000(4), 2000(1), 3000(3). Descending reverses each. An unknown field sorts as
   * lastUsedDate does: descending gives 3000(1), 2000(4), 1000(3), then null row 2.
   */
  @ParameterizedTest
  @CsvSource({
      "alias, true, 3 1 4 2", "alias, false, 2 4 1 3",
      "serviceAccountName, true, 2 4 3 1", "serviceAccountName, false, 1 3 4 2",
      "createdByUserName, true, 2 1 4 3", "createdByUserName, false, 3 4 1 2",
      "createdDate, true, 2 4 1 3", "createdDate, false, 3 1 4 2",
      "lastUsedDate, true, 2 3 4 1", "anythingElse, false, 1 4 3 2"})
  void sortKeys(String field, boolean ascending, String expectedIds) {
    Value keys = FluentValueList.create()
        .add(sortable(1, "b", "c", "a", 2000, 3000))
        .add(sortable(2, null, null, null, null, null))
        .add(sortable(3, "a", "b", "c", 3000, 1000))
        .add(sortable(4, "c", "a", "b", 1000, 2000))
        .toValue();
    // The sort argument is a dictionary whose sort list holds one entry with a field and a
    // direction.
    Value sort = FluentDictionary.create().put("sort", Type.LIST_OF_DICTIONARY.valueOf(new Record[] {
        (Record) FluentDictionary.create().put("field", text(field)).put("ascending", ascending ? Value.TRUE : Value.FALSE)
            .toValue().getValue()})).toValue();

    Value[] sorted = (Value[]) result(fn("apikey_sortApiKeys", keys, sort)).getValue();

    assertEquals(expectedIds, Arrays.stream(sorted).map(k -> String.valueOf(field(k, "id"))).collect(Collectors.joining(" ")));
  }

  private static Value sortable(int id, String alias, String account, String creator, Integer created, Integer used) {
    return FluentDictionary.create()
        .put("id", number(id))
        .put("alias", text(alias))
        .put("serviceAccountName", text(account))
        .put("createdByUserName", text(creator))
        .put("createdDate", Type.DATETIME.valueOf(created == null ? null : new Timestamp(created)))
        .put("lastUsedDate", Type.DATETIME.valueOf(used == null ? null : new Timestamp(used)))
        .toValue();
  }

  @Test
  void checkAlias() {
    String account = serviceAccount();
    String other = serviceAccount();
    String alias = unique("unique alias ");
    generate(alias, account);

    // Leading and trailing spaces do not make an alias new, while a different suffix does.
    assertEquals(Value.FALSE, fn("apikey_checkAliasUnique", text("  " + alias + " ")));
    assertEquals(Value.TRUE, fn("apikey_checkAliasUnique", text(alias + " 2")));
    // With an account id only that account's keys count, so the same alias is free for another
    // account.
    assertEquals(Value.FALSE, fn("apikey_checkAliasUnique", text(alias), number(directory.get(account).getId())));
    assertEquals(Value.TRUE, fn("apikey_checkAliasUnique", text(alias), number(directory.get(other).getId())));
  }

  @Test
  void isServiceAccount() {
    String account = serviceAccount();
    // Called as the service account itself, not as the administrator, so this function answers for
    // a caller without administrator rights.
    as(account);

    assertEquals(Value.TRUE, fn("apiKey_isServiceAccount", text(account)));
    assertEquals(Value.FALSE, fn("apiKey_isServiceAccount", text(ADMIN)));
  }

  @Test
  void renameKey() {
    long id = key(generate("old", serviceAccount())).getId();
    audit.messages.clear();

    assertEquals(Value.TRUE, result(reaction("apiKey.editApiKeyAlias", number(id), text("new"))));
    // Renaming to the alias the key already has answers false and writes no second audit line.
    assertEquals(Value.FALSE, result(reaction("apiKey.editApiKeyAlias", number(id), text("new"))));
    assertEquals("new", apiKeyDao.getForId(id).get().getAlias());
    assertAudited("RENAMED new administrator");
    assertEquals("authentication.apikey.notfound", error(reaction("apiKey.editApiKeyAlias", number(999_999), text("x"))));
  }

  @Test
  void deactivateKeys() {
    String account = serviceAccount();
    long first = key(generate("first", account)).getId();
    long second = key(generate("second", account)).getId();
    audit.messages.clear();

    assertEquals(Value.TRUE, result(reaction("apiKey.deactivateApiKey", numbers(first, second))));
    assertFalse(apiKeyDao.getForId(first).get().isActive());
    assertFalse(apiKeyDao.getForId(second).get().isActive());
    // One audit line per key, in the order the ids were given.
    assertAudited("DEACTIVATED first administrator", "DEACTIVATED second administrator");
  }

  @Test
  void reactivateKeys() {
    String account = serviceAccount();
    long first = key(generate("first", account)).getId();
    long second = key(generate("second", account)).getId();
    reaction("apiKey.deactivateApiKey", numbers(first, second));
    audit.messages.clear();

    assertEquals(Value.TRUE, result(reaction("apiKey.reactivateApiKey", numbers(first, second))));
    assertTrue(apiKeyDao.getForId(first).get().isActive());
    assertAudited("REACTIVATED first administrator", "REACTIVATED second administrator");
  }

  @Test
  void deleteKey() {
    String token = generate("doomed", serviceAccount());
    long id = key(token).getId();
    audit.messages.clear();

    assertEquals(Value.TRUE, result(reaction("apiKey.deleteApiKey", number(id))));
    assertAudited("DELETED doomed administrator");
    // Listed ids are platform integers, hence the comparison with (int) id.
    List<Object> listedIds = Arrays.stream((Value[]) result(fn("apikey_getApiKeys")).getValue())
        .map(k -> field(k, "id")).collect(Collectors.toList());
    assertFalse(listedIds.contains((int) id));
    // Deletion revokes: the token still verifies and leads to its key, but validation reports the
    // key revoked.
    assertThrows(ApiKeyRevokedException.class, () -> apiKeyService.validateToken(token));
    // Deleting an already deleted key answers false, not an error.
    assertEquals(Value.FALSE, result(reaction("apiKey.deleteApiKey", number(id))));
  }
}
