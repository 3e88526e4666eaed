package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;

/**
 * Creation failures surface as the checked ApiKeyException.
 */
public interface ServiceAccountService {

    /**
     * Creates a service user with the specified details.
     * 
     * @param userName name of the service user
     * @param isAdmin whether the service user is created as a system administrator
     * @throws ApiKeyException if the service user cannot be created
     */
    void create(String userName, boolean isAdmin) throws ApiKeyException;
}
