/*
 * Gathers API key stats within one transaction. It counts active and inactive keys, counts the
 * members of the service-account system group, and groups all keys by service account id to find
 * the largest count and the average. The results go through ApiKeyStats.ApiKeyStatsBuilder.
 * ApiKeyDataMetricsLogScheduler calls getApiKeyStats on each run.
 */
package com.torneno.apikey.logging;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.config.ApiKeyServiceProvider;
import com.torneno.apikey.config.UserServiceFacade;
import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.persistence.ApiKeyEntity;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.transaction.annotation.Transactional;

public class ApiKeyDataMetricsLogger {
    private ApiKeyService apiKeyService;
    private ApiKeyServiceProvider apiKeyServiceProvider;
    private UserServiceFacade userServiceFacade;

    public ApiKeyDataMetricsLogger(ApiKeyService apiKeyService, ApiKeyServiceProvider apiKeyServiceProvider, 
        UserServiceFacade userServiceFacade) {
        this.apiKeyService = apiKeyService;
        this.apiKeyServiceProvider = apiKeyServiceProvider;
        this.userServiceFacade = userServiceFacade;
    }

/**
     * Obtain metrics relating to the API Keys
     * active keys- # of active keys in the system
     * inactive keys- # of inactive keys in the system
     * service accounts- # of service accounts known to the system
     * max keys service account- # of keys the service account with the most keys has
     * avg keys per service account- average number of API Keys per service account
     * @return {@link ApiKeyStats} containing the above metrics
    */
    @Transactional
    public ApiKeyStats getApiKeyStats() throws ApiKeyException, InvalidGroupException, PrivilegeException {
        ApiKeyStats.ApiKeyStatsBuilder apiKeyStatsBuilder = ApiKeyStats.ApiKeyStatsBuilder.builder();

        // The active and inactive counts come from two separate queries and are not checked
        // against each other or against getAllTokens.
        List<ApiKeyEntity> activeApiKeys = apiKeyService.getActiveTokens();
        int numberOfActiveApiKeys = activeApiKeys.size();
        apiKeyStatsBuilder.setActiveApiKeyCount(numberOfActiveApiKeys);

        List<ApiKeyEntity> inactiveApiKeys = apiKeyService.getInactiveTokens();
        int numberOfInactiveApiKeys = inactiveApiKeys.size();
        apiKeyStatsBuilder.setInactiveApiKeyCount(numberOfInactiveApiKeys);

        // The service-account system role's group; its member count is the number of service
        // accounts.
        Long serviceAccountGroupId = SystemRoleAeImpl.SERVICE_ACCOUNT.getGroupId();
        ExtendedGroupService egs = apiKeyServiceProvider.getExtendedGroupService();
        int numberOfServiceAccount = egs.getMemberUserCount(serviceAccountGroupId);
        apiKeyStatsBuilder.setServiceAccountCount(numberOfServiceAccount);

        List<ApiKeyEntity> allApiKeys = apiKeyService.getAllTokens();
        // Groups every key by its service account id. Collectors.groupingBy throws
        // NullPointerException if any key has a null id.
        Map<Long, List<ApiKeyEntity>> apiKeysByServiceAccount = allApiKeys.stream().collect(Collectors.groupingBy(ApiKeyEntity::getServiceAccountId));

        int maxNumberOfKeys = 0;
        int totalNumberOfKeys = 0;
        // The total counts keys for every account, but the max counts only accounts still in the
        // group. Membership is checked only when a count beats the current max. Example: A has 5
        // but is not a member, so it is checked and the max stays 0. B has 3 and is a member, so
        // the max becomes 3. C has 2 and is skipped. The total is 10.
        for (Map.Entry<Long, List<ApiKeyEntity>> entry: apiKeysByServiceAccount.entrySet()) {
            int numberOfKeys = entry.getValue().size();
            totalNumberOfKeys += numberOfKeys;
            if (numberOfKeys > maxNumberOfKeys) {
                String userName = userServiceFacade.getUsernameFromId(entry.getKey());
                if (egs.isUserMember(userName,serviceAccountGroupId)) {
                    maxNumberOfKeys = numberOfKeys;
                }
            }
        }

        apiKeyStatsBuilder.setMaxNumberOfApiKeysForOneServiceAccount(maxNumberOfKeys);

        // Divides the total over all keys by the group's member count, and zero members gives 0.0
        // instead of dividing by zero. For example, a total of 10 with 4 members gives 2.5.
        double averageNumberOfKeys = numberOfServiceAccount == 0 ? 0.0 :  (double) totalNumberOfKeys / numberOfServiceAccount;
        apiKeyStatsBuilder.setAvgNumberOfKeysPerServiceAccount(averageNumberOfKeys);
        
        return apiKeyStatsBuilder.build();
    }
}
