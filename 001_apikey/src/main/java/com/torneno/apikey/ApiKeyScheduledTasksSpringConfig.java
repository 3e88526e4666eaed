/*
 * Registers the API key configuration and the service account visibility sync task, which is given
 * that configuration along with the user service facade.
 */
package com.torneno.apikey;

import com.torneno.apikey.config.UserServiceFacade;
import com.torneno.apikey.tasks.ServiceAccountVisibilitySync;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ApiKeyScheduledTasksSpringConfig {

  @Autowired
  UserServiceFacade userServiceFacade;

  @Bean
  public ApiKeyConfiguration apiKeyConfiguration() {
    return new ApiKeyConfiguration();
  }

  @Bean
  public ServiceAccountVisibilitySync serviceAccountVisibilitySync() {
    // Inside a @Configuration class this call returns the container's singleton rather than a
    // second instance.
    return new ServiceAccountVisibilitySync(apiKeyConfiguration(), userServiceFacade);
  }

}
