/*
 * API key events; the constant's toString fills the audit log's Event column.
 */
package com.torneno.apikey.logging;

public enum ApiKeyAuditLogEvent {
  CREATED,
  DEACTIVATED,
  REACTIVATED,
  DELETED,
  RENAMED,
  USED
}
