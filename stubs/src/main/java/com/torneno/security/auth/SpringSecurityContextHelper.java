// Stand-in for the platform's helper that runs code as the administrator or as a named user, and
// puts the caller's authentication back after.
package com.torneno.security.auth;

import com.torneno.stubs.UserDirectory;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public final class SpringSecurityContextHelper {
  private SpringSecurityContextHelper() {}

  public static void runAsAdmin(Runnable runnable) {
    runAs(UserDirectory.ADMINISTRATOR, () -> {
      runnable.run();
      return null;
    });
  }

  public static <T> T runAsAdmin(Supplier<T> supplier) {
    return runAs(UserDirectory.ADMINISTRATOR, supplier);
  }

  public static <T> T runAsAdminWithException(Callable<T> callable) throws Exception {
    return call(UserDirectory.ADMINISTRATOR, callable);
  }

  public static <T> T runAs(String username, Supplier<T> supplier) {
    try {
      return call(username, supplier::get);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static <T> T call(String username, Callable<T> callable) throws Exception {
    SecurityContext callerContext = SecurityContextHolder.getContext();
    SecurityContext context = SecurityContextHolder.createEmptyContext();
    context.setAuthentication(new UsernamePasswordAuthenticationToken(username, null, Collections.emptyList()));
    SecurityContextHolder.setContext(context);
    try {
      return callable.call();
    } finally {
      SecurityContextHolder.setContext(callerContext);
    }
  }
}
