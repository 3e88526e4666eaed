/*
 * Converts an API key to and from the platform's dictionary value. toTypedValue writes every field
 * under the name constants, and listOf reads an array of such dictionaries back into new DTOs, one
 * per item and in order, so both directions depend on the same constants. Null fields pass through
 * as null values; ids are written as integer values and read back as Long, and dates are written
 * as date-time values and read back as Timestamps.
 */
package com.torneno.type.cdt;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.TypedValue;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.ExtendedTypeService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An API key as the screens see it: a dictionary of these fields, dates as date-time values.
 */
public class ApiKeyDto {
  /**
   * Field names of the dictionary; listOf and toTypedValue share them, so renaming one here
   * changes the written name and the expected name together.
   */
  private static final String ID = "id";
  private static final String USER_ID = "userId";
  private static final String UUID = "uuid";
  private static final String SERVICE_ACCOUNT_ID = "serviceAccountId";
  private static final String SERVICE_ACCOUNT_NAME = "serviceAccountName";
  private static final String CREATED_BY_USER_NAME = "createdByUserName";
  private static final String ALIAS = "alias";
  private static final String LAST_USED_DATE = "lastUsedDate";
  private static final String CREATED_DATE = "createdDate";
  private static final String IS_ACTIVE = "isActive";
  private static final String SERVICE_ACCOUNT_STATUS = "serviceAccountStatus";
  private static final String OWNER = "owner";
  private static final String OWNER_ID = "ownerId";

  private Long id;
  private Long userId;
  private String uuid;
  private Long serviceAccountId;
  private String serviceAccountName;
  private String createdByUserName;
  private String alias;
  private Timestamp lastUsedDate;
  private Timestamp createdDate;
  /**
   * Named isActive, so the bean accessors come out as isIsActive and setIsActive.
   */
  private boolean isActive;
  private String serviceAccountStatus;
  private String owner;
  private String ownerId;

  /**
   * The type service is the one the platform's data types are made with; these dictionaries need
   * nothing of it.
   */
  public ApiKeyDto(ExtendedTypeService typeService) {
  }

  /**
   * Reads a list of API key dictionaries back, into a list that may be changed.
   */
  public static List<ApiKeyDto> listOf(TypedValue typedValue, ExtendedDataTypeProvider dataTypeProvider) {
    List<ApiKeyDto> apiKeyDtos = new ArrayList<>();
    // The value must be an array; each item is either a Value wrapping a Record or the Record
    // itself, and both are unwrapped to the Record the same way.
    for (Object item : (Object[]) typedValue.getValue()) {
      Record record = (Record) (item instanceof Value ? ((Value) item).getValue() : item);
      ApiKeyDto dto = new ApiKeyDto(null);
      dto.setId(toLong(record.getValue(ID)));
      dto.setUserId(toLong(record.getValue(USER_ID)));
      dto.setUuid(toText(record.getValue(UUID)));
      dto.setServiceAccountId(toLong(record.getValue(SERVICE_ACCOUNT_ID)));
      dto.setServiceAccountName(toText(record.getValue(SERVICE_ACCOUNT_NAME)));
      dto.setCreatedByUserName(toText(record.getValue(CREATED_BY_USER_NAME)));
      dto.setAlias(toText(record.getValue(ALIAS)));
      dto.setLastUsedDate(toDate(record.getValue(LAST_USED_DATE)));
      dto.setCreatedDate(toDate(record.getValue(CREATED_DATE)));
      dto.setIsActive(record.getValue(IS_ACTIVE).booleanValue());
      dto.setServiceAccountStatus(toText(record.getValue(SERVICE_ACCOUNT_STATUS)));
      dto.setOwner(toText(record.getValue(OWNER)));
      dto.setOwnerId(toText(record.getValue(OWNER_ID)));
      apiKeyDtos.add(dto);
    }
    return apiKeyDtos;
  }

  public TypedValue toTypedValue() {
    // Each field is wrapped as a typed platform value, and valueOf given null yields a null value,
    // so the dictionary holds all thirteen names even for a sparse key.
    Value dictionary = FluentDictionary.create()
        .put(ID, toInteger(id))
        .put(USER_ID, toInteger(userId))
        .put(UUID, Type.STRING.valueOf(uuid))
        .put(SERVICE_ACCOUNT_ID, toInteger(serviceAccountId))
        .put(SERVICE_ACCOUNT_NAME, Type.STRING.valueOf(serviceAccountName))
        .put(CREATED_BY_USER_NAME, Type.STRING.valueOf(createdByUserName))
        .put(ALIAS, Type.STRING.valueOf(alias))
        .put(LAST_USED_DATE, Type.DATETIME.valueOf(lastUsedDate))
        .put(CREATED_DATE, Type.DATETIME.valueOf(createdDate))
        .put(IS_ACTIVE, isActive ? Value.TRUE : Value.FALSE)
        .put(SERVICE_ACCOUNT_STATUS, Type.STRING.valueOf(serviceAccountStatus))
        .put(OWNER, Type.STRING.valueOf(owner))
        .put(OWNER_ID, Type.STRING.valueOf(ownerId))
        .toValue();
    // Rewraps the dictionary's type and payload as a TypedValue, the form that listOf takes.
    return new TypedValue(dictionary.getType(), dictionary.getValue());
  }

  /**
   * Narrows with intValue because the platform integer type holds an int; a null id stays a null
   * integer value rather than becoming zero.
   */
  private static Value toInteger(Long number) {
    return Type.INTEGER.valueOf(number == null ? null : number.intValue());
  }

  private static Long toLong(Value value) {
    // Uses the value's own long conversion, so an integer value 7 comes back as 7L; a null value
    // gives null.
    return value.isNull() ? null : value.longValue();
  }

  private static String toText(Value value) {
    // Takes the value's text form through toString, or null for a null value.
    return value.isNull() ? null : value.toString();
  }

  private static Timestamp toDate(Value value) {
    // Expects the payload to be a java.util.Date (a Timestamp is one) and copies its milliseconds
    // into a new Timestamp, so the DTO does not share the dictionary's object.
    return value.isNull() ? null : new Timestamp(((Date) value.getValue()).getTime());
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long userId) {
    this.userId = userId;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public Long getServiceAccountId() {
    return serviceAccountId;
  }

  public void setServiceAccountId(Long serviceAccountId) {
    this.serviceAccountId = serviceAccountId;
  }

  public String getServiceAccountName() {
    return serviceAccountName;
  }

  public void setServiceAccountName(String serviceAccountName) {
    this.serviceAccountName = serviceAccountName;
  }

  public String getCreatedByUserName() {
    return createdByUserName;
  }

  public void setCreatedByUserName(String createdByUserName) {
    this.createdByUserName = createdByUserName;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public Timestamp getLastUsedDate() {
    return lastUsedDate;
  }

  public void setLastUsedDate(Timestamp lastUsedDate) {
    this.lastUsedDate = lastUsedDate;
  }

  public Timestamp getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Timestamp createdDate) {
    this.createdDate = createdDate;
  }

  public boolean isIsActive() {
    return isActive;
  }

  public void setIsActive(boolean isActive) {
    this.isActive = isActive;
  }

  public void setServiceAccountStatus(String serviceAccountStatus) {
    this.serviceAccountStatus = serviceAccountStatus;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }
}
