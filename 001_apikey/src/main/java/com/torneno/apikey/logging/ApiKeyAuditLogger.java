package com.torneno.apikey.logging;

import com.torneno.common.logging.CsvHeaderLayout;
import com.torneno.common.logging.CsvLayout;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for logging to audit files
 * 
 * The API Key Audit log file will record 7 fields:
 *   Key ID: The uuid for a key
 *   Key Alias: The alias for a key
 *   Service Account: The service account for a key
 *   Event: The event producing the log
 *   Actor: If the event is performed by an admin user, this will be their username. Otherwise, it will be "null".
 *   Endpoint: If the event is a use of the API Key as part of a request, this will be the endpoint. Otherwise, it will be "null".
 *   Client IP Address: If the event is a use of the API Key as part of a request, this will be the client's IP address. Otherwise, it will be "null".
 */
public final class ApiKeyAuditLogger {
  private ApiKeyAuditLogger() {}

  private static final String LOG_NAME = "com.appian.audit.api-key";
  public static final Logger LOG = Logger.getLogger(LOG_NAME);

  /**
   * For events outside a request: Endpoint and Client IP Address are logged as "null".
   */
  public static void log(ApiKeyAuditLogEvent event, String keyUuid, String keyAlias, String serviceAccountUsername,
     String adminUsername) {
      log(event, keyUuid, keyAlias, serviceAccountUsername, adminUsername, null, null);
    }
    
  public static void log(ApiKeyAuditLogEvent event, String keyUuid, String keyAlias, String serviceAccountUsername,
      String adminUsername, String endpoint, String clientIpAddress) {
    // The message list is built only when INFO is enabled for the audit logger.
    if (enabled()) {
      List<String> msg = buildMessage(event, keyUuid, keyAlias, serviceAccountUsername, adminUsername,
          endpoint, clientIpAddress);
      LOG.info(msg);
    }
  }
    
  /**
   * Value order must match the Layout columns that follow Timestamp: Key ID, Key Alias, Service
   * Account, Event, Actor, Endpoint, Client IP Address.
   */
  public static List<String> buildMessage(ApiKeyAuditLogEvent event, String keyUuid, String keyAlias, String serviceAccountUsername,
      String adminUsername, String endpoint, String clientIpAddress) {
    // The event must be non-null. Key id, alias and service account pass through unchanged, even
    // when null.
    String eventDescription = event.toString();
    return (Arrays.asList(keyUuid, keyAlias, serviceAccountUsername, eventDescription,
            resolve(adminUsername), resolve(endpoint),
            resolve(clientIpAddress)));
  }

  /**
   * Null becomes the literal text "null", so every optional column still holds a value.
   */
  private static String resolve(String in) {
    return in == null ? "null" : in;
  }

  private static boolean enabled() {
    return LOG.isInfoEnabled();
  }

  /**
   * Eight columns: the layout supplies a numeric Timestamp, and buildMessage supplies the other
   * seven in order.
   */
  public static class Layout extends CsvLayout {
    private static List<String> columnNames = Arrays.asList("Timestamp", "Key ID", "Key Alias", "Service Account", "Event",
        "Actor", "Endpoint", "Client IP Address");

    public Layout() {
          super(columnNames, CsvHeaderLayout.TimestampFormat.NUMERIC_TIMESTAMP);
    }
  }
}
