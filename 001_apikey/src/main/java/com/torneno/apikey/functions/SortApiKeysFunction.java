/*
 * Sorts a list of API key records by a caller-chosen field and direction, for system
 * administrators only. eval checks admin rights, then checks that exactly two arguments were
 * given. It converts the first argument into ApiKeyDto objects and reads a sort descriptor record
 * from the second. It then picks one of ten static comparators, sorts the list in place and
 * converts it back to a value list. The comparators hold no state and are shared by every call.
 */
package com.torneno.apikey.functions;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.expr.server.ServerAPI;
import com.torneno.runtime.SystemAdminChecker;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.cdt.ApiKeyDto;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class SortApiKeysFunction extends Function {
  private static final long serialVersionUID = 1L;
  private static final String FN_NAME = "apikey_sortApiKeys";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  // fields of the sort descriptor CDT
  private static final String ALIAS = "alias";
  private static final String SERVICE_ACCOUNT_NAME = "serviceAccountName";
  private static final String CREATED_BY_USER_NAME = "createdByUserName";
  private static final String CREATED_DATE = "createdDate";
  private static final String FIELD_KEY = "field";
  private static final String ASCENDING_KEY = "ascending";

  /**
   * Each descending comparator is reversed() of its ascending one, so null placement flips as
   * well: null aliases come first when descending, and null dates or names come last.
   */
  private static final Comparator<ApiKeyDto> ALIAS_ASCENDING = new AliasAscending();
  private static final Comparator<ApiKeyDto> ALIAS_DESCENDING = ALIAS_ASCENDING.reversed();
  private static final Comparator<ApiKeyDto> LEAST_RECENTLY_USED = new LeastRecentlyUsed();
  private static final Comparator<ApiKeyDto> MOST_RECENTLY_USED = LEAST_RECENTLY_USED.reversed();
  private static final Comparator<ApiKeyDto> SERVICE_ACCOUNT_ASCENDING = new ServiceAccountAscending();
  private static final Comparator<ApiKeyDto> SERVICE_ACCOUNT_DESCENDING = SERVICE_ACCOUNT_ASCENDING.reversed();
  private static final Comparator<ApiKeyDto> CREATED_BY_ASCENDING = new CreatedByAscending();
  private static final Comparator<ApiKeyDto> CREATED_BY_DESCENDING = CREATED_BY_ASCENDING.reversed();
  private static final Comparator<ApiKeyDto> LEAST_RECENTLY_CREATED = new LeastRecentlyCreated();
  private static final Comparator<ApiKeyDto> MOST_RECENTLY_CREATED = LEAST_RECENTLY_CREATED.reversed();

  /**
   * Transient, and set only by the constructor.
   */
  private transient ExtendedDataTypeProvider extendedDataTypeProvider;
  private transient SystemAdminChecker systemAdminChecker;

  public SortApiKeysFunction(ExtendedDataTypeProvider extendedDataTypeProvider, SystemAdminChecker systemAdminChecker) {
    this.extendedDataTypeProvider = extendedDataTypeProvider;
    this.systemAdminChecker = systemAdminChecker;
  }

  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    systemAdminChecker.check();
    // A call with one or three arguments fails here, after the admin check has already run.
    check(value, 2, 2);
    List<ApiKeyDto> allKeys = ApiKeyDto.listOf(ServerAPI.valueToTypedValue(value[0]), extendedDataTypeProvider);
    sortAllKeys(value[1], allKeys);
    FluentValueList apiKeyList = FluentValueList.create();
    allKeys.forEach(ak -> apiKeyList.add(Value.fromTypedValue(ak.toTypedValue())));
    return ApiKeyFunctionUtil.toValue(apiKeyList.toValue());
  }

  private Record getSortInfo(Value value) {
    // Walks from the record value to its sort field, then to the array of records inside it, and
    // takes element zero. Any further descriptors are ignored, and an empty array throws
    // ArrayIndexOutOfBoundsException.
    return ((Record[]) ((Record) value.getValue()).getValue("sort").getValue())[0];
  }

  private void sortAllKeys(Value value, List<ApiKeyDto> allKeys) {
    Record sortInfo = getSortInfo(value);
    // The field name is taken through toString and compared exactly below, so a value such as
    // Alias does not match alias and falls back to last-used order.
    String sortField = sortInfo.getValue(FIELD_KEY).toString();
    boolean ascending = sortInfo.getValue(ASCENDING_KEY).booleanValue();

    Comparator<ApiKeyDto> comparatorToSortWith = getComparatorForFieldAndAscending(sortField, ascending);
    // List.sort is stable, so keys that compare equal, such as two with null aliases, keep their
    // input order.
    allKeys.sort(comparatorToSortWith);
  }

  // Unknown sort fields fall back to sorting by last used date
  @SuppressWarnings("java:S1110")
  private Comparator<ApiKeyDto> getComparatorForFieldAndAscending(String sortField, boolean ascending) {
    if (ALIAS.equals(sortField)) {
      if (ascending) {
        return ALIAS_ASCENDING;
      }
      return ALIAS_DESCENDING;
    }
    if (SERVICE_ACCOUNT_NAME.equals(sortField)) {
      if (ascending) {
        return SERVICE_ACCOUNT_ASCENDING;
      }
      return SERVICE_ACCOUNT_DESCENDING;
    }
    if (CREATED_BY_USER_NAME.equals(sortField)) {
      if (ascending) {
        return CREATED_BY_ASCENDING;
      }
      return CREATED_BY_DESCENDING;
    }
    if (CREATED_DATE.equals(sortField)) {
      if (ascending) {
        return LEAST_RECENTLY_CREATED;
      }
      return MOST_RECENTLY_CREATED;
    }

    if (ascending) {
      return LEAST_RECENTLY_USED;
    }
    return MOST_RECENTLY_USED;
  }

  /**
   * Unlike the other comparators, this one puts null aliases after all named ones: null, b, a
   * sorts to a, b, null ascending and to null, b, a descending.
   */
  public static final class AliasAscending implements Comparator<ApiKeyDto> , Serializable {
    @Override
    public int compare(ApiKeyDto a, ApiKeyDto b) {
      if (a.getAlias() == null) {
        if (b.getAlias() == null) {
          return 0;
        }
        return 1;
      }
      if (b.getAlias() == null) {
        return -1;
      }
      // String.compareTo orders by character code, so uppercase sorts before lowercase: Zeta comes
      // before alpha.
      return a.getAlias().compareTo(b.getAlias());
    }
  }

  /**
   * Null last-used dates sort before any date, so ascending order lists them first and
   * MOST_RECENTLY_USED lists them last.
   */
  public static final class LeastRecentlyUsed implements Comparator<ApiKeyDto>, Serializable {
    @Override
    public int compare(ApiKeyDto a, ApiKeyDto b) {
      if (a.getLastUsedDate() == null) {
        if (b.getLastUsedDate() == null) {
          return 0;
        }
        return -1;
      }
      if (b.getLastUsedDate() == null) {
        return 1;
      }
      return a.getLastUsedDate().compareTo(b.getLastUsedDate());
    }
  }

  /**
   * Null service account names sort before any name; the same null-first rule holds for
   * CreatedByAscending and LeastRecentlyCreated.
   */
  public static final class ServiceAccountAscending implements Comparator<ApiKeyDto>, Serializable {
    @Override
    public int compare(ApiKeyDto a, ApiKeyDto b) {
      if (a.getServiceAccountName() == null) {
        if (b.getServiceAccountName() == null) {
          return 0;
        }
        return -1;
      }
      if (b.getServiceAccountName() == null) {
        return 1;
      }
      return a.getServiceAccountName().compareTo(b.getServiceAccountName());
    }
  }

  public static final class CreatedByAscending implements Comparator<ApiKeyDto>, Serializable {
    @Override
    public int compare(ApiKeyDto a, ApiKeyDto b) {
      if (a.getCreatedByUserName() == null) {
        if (b.getCreatedByUserName() == null) {
          return 0;
        }
        return -1;
      }
      if (b.getCreatedByUserName() == null) {
        return 1;
      }
      return a.getCreatedByUserName().compareTo(b.getCreatedByUserName());
    }
  }

  /**
   * Backs the createdDate field: ascending returns this comparator, and descending returns its
   * reversed form, which moves null creation dates to the end.
   */
  public static final class LeastRecentlyCreated implements Comparator<ApiKeyDto>, Serializable {
    @Override
    public int compare(ApiKeyDto a, ApiKeyDto b) {
      if (a.getCreatedDate() == null) {
        if (b.getCreatedDate() == null) {
          return 0;
        }
        return -1;
      }
      if (b.getCreatedDate() == null) {
        return 1;
      }
      return a.getCreatedDate().compareTo(b.getCreatedDate());
    }
  }
}
