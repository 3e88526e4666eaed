// Stand-in for the platform's script context: the session and the calling user's service context.
package com.torneno.core.expr;

import com.torneno.core.expr.portable.common.Session;
import com.torneno.services.ServiceContext;

public class AppianScriptContext {
  private final Session session;
  private final ServiceContext serviceContext;

  public AppianScriptContext(Session session, ServiceContext serviceContext) {
    this.session = session;
    this.serviceContext = serviceContext;
  }

  public Session getSession() {
    return session;
  }

  public ServiceContext getServiceContext() {
    return serviceContext;
  }
}
