/*
 * Asks the persistence DAO provider for the ApiKeyDao on every getDao call instead of keeping a
 * reference, so each service step fetches it afresh.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.persistence.ApiKeyDao;
import com.torneno.common.config.AppianPersistenceDaoProvider;

public class ApiKeyDaoProvider {
  private final AppianPersistenceDaoProvider appianPersistenceDaoProvider;

  public ApiKeyDaoProvider(AppianPersistenceDaoProvider appianPersistenceDaoProvider) {
    this.appianPersistenceDaoProvider = appianPersistenceDaoProvider;
  }

  public ApiKeyDao getDao() {
    return appianPersistenceDaoProvider.getDao(ApiKeyDao.class);
  }
}
