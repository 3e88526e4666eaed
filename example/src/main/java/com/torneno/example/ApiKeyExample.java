/*
 * Starts one Spring context from the platform configuration and the five key-module
 * configurations. It puts the context's ApiKeyFilter in front of a small Jetty endpoint on the
 * loopback address, then answers commands read from standard input. Each line is split into a
 * command word, a name and a JSON argument array. The arguments become expression Values, and the
 * line runs a function, a reaction or a portal service as the current user. The result is turned
 * back into JSON and printed as one line. When input ends, the server, the context and logging are
 * shut down in that order.
 */
package com.torneno.example;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.apikey.ApiKeyFilterSpringConfig;
import com.torneno.apikey.ApiKeyFunctionsSpringConfig;
import com.torneno.apikey.ApiKeyScheduledTasksSpringConfig;
import com.torneno.apikey.ApiKeyServiceProviderSpringConfig;
import com.torneno.apikey.ApiKeySpringConfig;
import com.torneno.apikey.access.MembershipCheck;
import com.torneno.apikey.config.ApiKeyDaoProvider;
import com.torneno.apikey.config.ApiKeyDtoMapper;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.config.AuditLogger;
import com.torneno.apikey.config.PortalsApiKeyDtoService;
import com.torneno.apikey.config.PortalsApiKeyServiceImpl;
import com.torneno.apikey.config.PortalsTokenServiceImpl;
import com.torneno.apikey.config.TokenService;
import com.torneno.apikey.crypto.ApiKeyTokenizer;
import com.torneno.apikey.persistence.ApiKeyOwner;
import com.torneno.apikey.runtime.ApiKeyFilter;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.security.user.service.UserService;
import com.torneno.services.ServiceContext;
import com.torneno.stubs.ExpressionRegistry;
import com.torneno.stubs.PlatformStubSpringConfig;
import com.torneno.stubs.UserDirectory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The start: does the platform's part. It joins the stand-in platform configuration and the module's
 * five configurations in one Spring context, serves the web API through the module's ApiKeyFilter,
 * and reads commands on standard input, answering each with one JSON line.
 */
public final class ApiKeyExample {
  private static final ObjectMapper JSON = new ObjectMapper();

  private final AnnotationConfigApplicationContext context;
  private final ExpressionRegistry registry;

  private ApiKeyExample(AnnotationConfigApplicationContext context) {
    this.context = context;
    this.registry = context.getBean(ExpressionRegistry.class);
  }

  public static void main(String[] args) throws Exception {
    AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
        PlatformStubSpringConfig.class,
        ApiKeySpringConfig.class,
        ApiKeyServiceProviderSpringConfig.class,
        ApiKeyFunctionsSpringConfig.class,
        ApiKeyFilterSpringConfig.class,
        ApiKeyScheduledTasksSpringConfig.class);
    // The port comes from the example.port system property and defaults to 8080.
    Server server = startWebApi(context.getBean(ApiKeyFilter.class), Integer.getInteger("example.port", 8080));
    try {
      new ApiKeyExample(context).readCommands();
    } finally {
      // Reached when standard input ends or reading it fails; the server stops before the context
      // whose filter bean it serves is closed.
      server.stop();
      context.close();
      LogManager.shutdown();
    }
  }

  /** Serves /suite/…: the module's filter, then an endpoint that answers with the authenticated user's name. */
  private static Server startWebApi(ApiKeyFilter apiKeyFilter, int port) throws Exception {
    // SESSIONS turns on HTTP sessions, which the endpoint creates and the filter then sees on
    // requests that send the session cookie back.
    ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
    handler.setContextPath("/suite");
    // Wraps everything after it and empties the thread-bound security context once the request is
    // done, so an authentication set for one request is not seen by the next request served on the
    // same pooled thread.
    Filter clearSecurityContext = (request, response, chain) -> {
      try {
        chain.doFilter(request, response);
      } finally {
        SecurityContextHolder.clearContext();
      }
    };
    handler.addFilter(new FilterHolder(clearSecurityContext), "/*", EnumSet.of(DispatcherType.REQUEST));
    // Added after the clearing filter, so it runs inside it. Both filters match every path; the
    // key filter itself skips paths outside the web API.
    handler.addFilter(new FilterHolder(apiKeyFilter), "/*", EnumSet.of(DispatcherType.REQUEST));
    HttpServlet endpoint = new HttpServlet() {
      @Override
      protected void service(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A request the filter let through without authentication gets a 401 here.
        if (authentication == null || !authentication.isAuthenticated()) {
          response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
          return;
        }
        // Creates a session on every authenticated answer, so a client that keeps the cookie
        // arrives at the filter with an existing session next time.
        request.getSession(true);
        response.setContentType("text/plain;charset=utf-8");
        response.getWriter().println(authentication.getName());
      }
    };
    handler.addServlet(new ServletHolder("webapi", endpoint), "/webapi/*");
    // The same endpoint answers every other path, but there the key filter leaves requests alone,
    // so a key sent to such a path gets a 401.
    handler.addServlet(new ServletHolder("other", endpoint), "/*");
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    server.setHandler(handler);
    server.start();
    System.err.println("Serving http://127.0.0.1:" + port + "/suite/webapi/");
    return server;
  }

  private void readCommands() throws Exception {
    // Commands run as the administrator until an as command switches user.
    runAs(UserDirectory.ADMINISTRATOR);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      if (line.isBlank()) {
        continue;
      }
      try {
        // Every non-blank line gets exactly one output line: the JSON result, or on failure a line
        // starting with "error:" that is not JSON.
        System.out.println(JSON.writeValueAsString(command(line.trim())));
      } catch (Exception e) {
        System.out.println("error: " + e.getClass().getName() + ": " + e.getMessage());
      }
      // Flushed after each answer so a process reading the pipe sees it at once.
      System.out.flush();
    }
  }

  private JsonNode command(String line) throws Exception {
    // The limit of 3 keeps the JSON arguments in one piece even when they contain spaces; for
    // example, fn name [1, "a b"] gives the words fn, name and [1, "a b"].
    String[] words = line.split("\\s+", 3);
    // Portal commands take plain words, not JSON, so their third word is not parsed; a line with
    // no third word gets an empty argument list.
    Value[] args = words.length > 2 && !"portal".equals(words[0]) ? toValues(JSON.readTree(words[2])) : new Value[0];
    switch (words[0]) {
      case "as":
        runAs(words[1]);
        return JsonNodeFactory.instance.objectNode().put("as", words[1]);
      case "fn":
        return toJson(registry.evaluate(words[1], args));
      case "reaction":
        return toJson(registry.activate(words[1], args));
      case "portal":
        // Splits the whole line again with no limit, because a portal command can have five words.
        return toJson(portal(line.split("\\s+")));
      default:
        throw new IllegalArgumentException("Unknown command: " + words[0]);
    }
  }

  /** Calls the portal classes as the portals feature does, with the calling user's service context. */
  private Object portal(String[] words) throws Exception {
    ExtendedGroupService groups = context.getBean(ExtendedGroupService.class);
    ApiKeyService apiKeyService = context.getBean(ApiKeyService.class);
    ServiceContext serviceContext = ExpressionRegistry.scriptContext().getServiceContext();
    switch (words[1]) {
      case "generate":
        // The words after portal generate are the account, the second generate argument and the
        // portal id; each must be one word. The answer is the token string.
        return new PortalsTokenServiceImpl(apiKeyService, context.getBean(UserService.class), groups,
            context.getBean(TokenService.class)).generate(words[2], words[3], ApiKeyOwner.APPIAN_PORTALS, words[4], serviceContext);
      case "get":
        // Wrapped back into a Value so toJson turns the record into a JSON object.
        return Value.fromTypedValue(new PortalsApiKeyDtoService(apiKeyService, context.getBean(ApiKeyDtoMapper.class), groups)
            .getToken(ApiKeyOwner.APPIAN_PORTALS, words[2], serviceContext).toTypedValue());
      case "revoke":
        // A non-numeric id fails with NumberFormatException, which readCommands prints as an error
        // line; the answer is the revoke result as true or false.
        return new PortalsApiKeyServiceImpl(context.getBean(ApiKeyDaoProvider.class), context.getBean(AuditLogger.class),
            context.getBean(ApiKeyTokenizer.class), context.getBean(MembershipCheck.class), groups, apiKeyService)
            .revokeToken(Long.parseLong(words[2]), ExpressionRegistry.scriptContext());
      default:
        throw new IllegalArgumentException("Unknown portal command: " + words[1]);
    }
  }

  private static void runAs(String username) {
    // A username with no credentials and no authorities, set on the current thread's security
    // context.
    SecurityContextHolder.getContext().setAuthentication(
        new UsernamePasswordAuthenticationToken(username, null, Collections.emptyList()));
  }

  private static Value[] toValues(JsonNode array) {
    Value[] values = new Value[array.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = toValue(array.get(i));
    }
    return values;
  }

  /** Strings become text (ISO-8601 instants date-times), whole numbers integers, objects dictionaries. */
  private static Value toValue(JsonNode node) {
    if (node.isTextual()) {
      try {
        // Every lone string is first tried as an ISO-8601 instant: "1970-01-01T00:00:01Z" becomes
        // a date-time, while "abc" fails to parse and stays text.
        return Type.DATETIME.valueOf(Timestamp.from(Instant.parse(node.asText())));
      } catch (DateTimeParseException e) {
        return Type.STRING.valueOf(node.asText());
      }
    }
    if (node.isBoolean()) {
      return node.asBoolean() ? Value.TRUE : Value.FALSE;
    }
    if (node.isIntegralNumber()) {
      return Type.INTEGER.valueOf(node.asInt());
    }
    if (node.isObject()) {
      Map<String, Value> fields = new LinkedHashMap<>();
      node.fields().forEachRemaining(field -> fields.put(field.getKey(), toValue(field.getValue())));
      // The LinkedHashMap keeps the field order of the JSON object.
      return Type.DICTIONARY.valueOf(new Record(fields));
    }
    if (node.isArray()) {
      Value[] items = toValues(node);
      // An empty array has no element type to go by, so it becomes an empty integer list.
      if (items.length == 0) {
        return Type.LIST_OF_INTEGER.valueOf(new Integer[0]);
      }
      // Strings inside a list stay text; unlike a lone string, they are not tried as instants.
      if (allOf(node, JsonNode::isTextual)) {
        String[] texts = new String[items.length];
        for (int i = 0; i < texts.length; i++) {
          texts[i] = node.get(i).asText();
        }
        return Type.LIST_OF_STRING.valueOf(texts);
      }
      if (allOf(node, JsonNode::isIntegralNumber)) {
        Integer[] numbers = new Integer[items.length];
        for (int i = 0; i < numbers.length; i++) {
          numbers[i] = node.get(i).asInt();
        }
        return Type.LIST_OF_INTEGER.valueOf(numbers);
      }
      if (allOf(node, JsonNode::isObject)) {
        Record[] records = new Record[items.length];
        for (int i = 0; i < records.length; i++) {
          records[i] = (Record) items[i].getValue();
        }
        return Type.LIST_OF_DICTIONARY.valueOf(records);
      }
      // A mix such as [1, "a"] becomes a variant list of the items converted one by one.
      return Type.LIST_OF_VARIANT.valueOf(items);
    }
    // Anything else, such as the decimal 1.5, becomes an untyped Value holding its text; JSON null
    // becomes an untyped Value holding null.
    return new Value(null, node.isNull() ? null : node.asText());
  }

  private static boolean allOf(JsonNode array, java.util.function.Predicate<JsonNode> test) {
    for (Iterator<JsonNode> it = array.elements(); it.hasNext(); ) {
      if (!test.test(it.next())) {
        return false;
      }
    }
    return array.size() > 0;
  }

  private static JsonNode toJson(Object storage) {
    JsonNodeFactory nodes = JsonNodeFactory.instance;
    if (storage instanceof Value) {
      // Values are unwrapped before conversion, so nested Values do not show in the output.
      return toJson(((Value) storage).getValue());
    }
    if (storage instanceof Record) {
      Record record = (Record) storage;
      ObjectNode object = nodes.objectNode();
      record.getFieldNames().forEach(field -> object.set(field, toJson(record.getValue(field))));
      return object;
    }
    if (storage instanceof Object[]) {
      // Any object array, including the Integer[] and Record[] behind list values, becomes a JSON
      // array converted element by element.
      ArrayNode array = nodes.arrayNode();
      for (Object item : (Object[]) storage) {
        array.add(toJson(item));
      }
      return array;
    }
    if (storage instanceof Date) {
      // Dates, including the Timestamps behind date-time values, are written as ISO-8601 instant
      // text, the same form toValue reads back.
      return nodes.textNode(((Date) storage).toInstant().toString());
    }
    // Everything else goes through Jackson, so strings, numbers and booleans such as a revoke
    // result map to their JSON forms.
    return storage == null ? nodes.nullNode() : JSON.valueToTree(storage);
  }
}
