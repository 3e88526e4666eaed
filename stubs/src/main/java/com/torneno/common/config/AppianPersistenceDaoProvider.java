// Stand-in for the platform's persistence: hands out the DAO that is registered, as a bean, for a type.
package com.torneno.common.config;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AppianPersistenceDaoProvider implements ApplicationContextAware {
  private ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    this.applicationContext = applicationContext;
  }

  public <T> T getDao(Class<T> daoType) {
    return applicationContext.getBean(daoType);
  }
}
