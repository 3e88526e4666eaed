// Stand-in for the platform's aspect that makes sure the calling user is in the primary data source.
// The stand-in directory is the only data source, so the marked methods need nothing more.
package com.torneno.security.user.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class EnsureCurrentUserIsInPrimaryDataSourceAspect {
  private EnsureCurrentUserIsInPrimaryDataSourceAspect() {}

  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface RequiresCurrentUserInPrimaryDataSource {
  }
}
