/*
 * Base for the key tests: each test starts with the administrator as the Spring Security caller
 * and a capture on the audit logger, and ends by detaching the capture and clearing the caller.
 * The helpers build platform values, call functions through registry.evaluate and reactions
 * through registry.activate, and unwrap answers, which are dictionaries with success, errorMessage
 * and result fields. The context and its store are shared by all tests and not reset, so tests use
 * unique names and look up only their own keys.
 */
package com.torneno.apikey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.apikey.crypto.ApiKeyTokenizer;
import com.torneno.apikey.logging.ApiKeyAuditLogger;
import com.torneno.apikey.persistence.ApiKey;
import com.torneno.apikey.persistence.ApiKeyDao;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.stubs.ExpressionRegistry;
import com.torneno.stubs.PlatformStubSpringConfig;
import com.torneno.stubs.UserDirectory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * Joins the Spring context as the example does: the platform stand-ins and the module's five
 * configurations. Jobs are called through the stand-in registry, as the platform calls them.
 */
@SpringJUnitConfig(classes = {
    PlatformStubSpringConfig.class,
    ApiKeySpringConfig.class,
    ApiKeyServiceProviderSpringConfig.class,
    ApiKeyFunctionsSpringConfig.class,
    ApiKeyFilterSpringConfig.class,
    ApiKeyScheduledTasksSpringConfig.class})
abstract class ApiKeyContextTest {
  static final String ADMIN = UserDirectory.ADMINISTRATOR;
  // Static and shared by every test in the JVM, so unique("svc.") gives svc.1, svc.2 and so on
  // across all classes, and names never collide in the shared store.
  private static final AtomicInteger NAMES = new AtomicInteger();

  @Autowired
  ExpressionRegistry registry;
  @Autowired
  UserDirectory directory;
  @Autowired
  ApiKeyDao apiKeyDao;
  @Autowired
  ApiKeyTokenizer apiKeyTokenizer;

  LogCapture audit;

  @BeforeEach
  void startAsAdministrator() {
    as(ADMIN);
    audit = new LogCapture(ApiKeyAuditLogger.LOG);
  }

  @AfterEach
  void clearCaller() {
    // The logger outlives the test, so a capture left attached would keep collecting lines from
    // later tests.
    audit.close();
    SecurityContextHolder.clearContext();
  }

  static String unique(String prefix) {
    return prefix + NAMES.incrementAndGet();
  }

  static void as(String username) {
    // Puts a token with the user name, no credentials and an empty authority list on the current
    // thread's security context.
    SecurityContextHolder.getContext().setAuthentication(
        new UsernamePasswordAuthenticationToken(username, null, Collections.emptyList()));
  }

  Value fn(String name, Value... args) {
    return registry.evaluate(name, args);
  }

  Value reaction(String key, Value... args) {
    return registry.activate(key, args);
  }

  static Value text(String text) {
    return Type.STRING.valueOf(text);
  }

  static Value number(long number) {
    // Narrowed to int because Type.INTEGER takes an Integer.
    return Type.INTEGER.valueOf((int) number);
  }

  static Value numbers(long... numbers) {
    return Type.LIST_OF_INTEGER.valueOf(java.util.Arrays.stream(numbers).mapToObj(n -> (int) n).toArray(Integer[]::new));
  }

  static Value texts(String... texts) {
    return Type.LIST_OF_STRING.valueOf(texts);
  }

  static Object field(Value dictionary, String name) {
    return ((Record) dictionary.getValue()).getValue(name).getValue();
  }

  /** The result of a successful reaction or function answer. */
  static Value result(Value answer) {
    // The message supplier runs only when the assertion fails, and then shows the job's
    // errorMessage.
    assertEquals(Boolean.TRUE, field(answer, "success"), () -> "failed: " + field(answer, "errorMessage"));
    return ((Record) answer.getValue()).getValue("result");
  }

  static String error(Value answer) {
    assertEquals(Boolean.FALSE, field(answer, "success"));
    return (String) field(answer, "errorMessage");
  }

  Value createServiceAccountAnswer(String username, boolean admin) {
    return admin ? reaction("apiKey.createServiceAccount", text(username), Value.TRUE)
        : reaction("apiKey.createServiceAccount", text(username));
  }

  String serviceAccount() {
    String username = unique("svc.");
    result(createServiceAccountAnswer(username, false));
    return username;
  }

  Value generateAnswer(String alias, String... serviceAccounts) {
    // Arguments in order: the alias, the list of service account names, the owner, and a Value
    // with no type and no payload as the owner id.
    return reaction("apiKey.generateApiKey", text(alias), texts(serviceAccounts), text("DESIGNER_APPLICATION"), new Value(null, null));
  }

  String generate(String alias, String serviceAccount) {
    return (String) result(generateAnswer(alias, serviceAccount)).getValue();
  }

  ApiKey key(String token) {
    // Verifying the token yields the key's uuid, which then finds the stored key; get fails the
    // test when no key has that uuid.
    return apiKeyDao.getForUuid(apiKeyTokenizer.verify(token)).get();
  }

  /** Each audit line as "EVENT alias actor". */
  List<String> auditLines() {
    // Each captured message is a list whose items 3, 1 and 4 are joined, so [x, "build key", y,
    // "CREATED", "administrator"] becomes "CREATED build key administrator".
    return audit.messages.stream().map(m -> (List<?>) m)
        .map(m -> m.get(3) + " " + m.get(1) + " " + m.get(4)).collect(Collectors.toList());
  }

  void assertAudited(String... lines) {
    assertEquals(List.of(lines), auditLines());
  }

  static void assertContains(String expected, String actual) {
    assertTrue(actual != null && actual.contains(expected), () -> "expected '" + expected + "' in '" + actual + "'");
  }

  /** Collects what a log4j logger writes. */
  static final class LogCapture extends AppenderSkeleton implements AutoCloseable {
    /**
     * Copy-on-write, so appends from logging threads and reads by the test do not clash.
     */
    final List<Object> messages = new CopyOnWriteArrayList<>();
    private final Logger logger;

    LogCapture(Logger logger) {
      this.logger = logger;
      logger.addAppender(this);
    }

    @Override
    protected void append(LoggingEvent event) {
      // Keeps the raw message object rather than formatted text, which is why requiresLayout
      // returns false and auditLines can index into it.
      messages.add(event.getMessage());
    }

    @Override
    public void close() {
      logger.removeAppender(this);
    }

    @Override
    public boolean requiresLayout() {
      return false;
    }
  }
}
