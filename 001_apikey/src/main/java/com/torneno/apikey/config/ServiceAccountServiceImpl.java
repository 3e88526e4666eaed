/*
 * Creates a service account through UserServiceFacade and translates the user-suite exceptions it
 * may throw into API key exceptions. Callers of create therefore never see the suite's checked
 * exception types directly.
 */
package com.torneno.apikey.config;

import com.torneno.apikey.exceptions.ApiKeyException;
import com.torneno.apikey.exceptions.ApiKeyExceptionWrapper;
import com.torneno.apikey.exceptions.ApiKeyServiceAccountFormatException;
import com.torneno.apikey.exceptions.ApiKeyServiceAccountUniquenessException;
import com.torneno.suiteapi.common.exceptions.DuplicateNameException;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.InvalidNameException;
import com.torneno.suiteapi.common.exceptions.InvalidSupervisorException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public class ServiceAccountServiceImpl implements ServiceAccountService {
    private final UserServiceFacade userServiceFacade;

    public ServiceAccountServiceImpl(UserServiceFacade userServiceFacade) {
        this.userServiceFacade = userServiceFacade;
    }
    
    @Override
    public void create(String username, boolean isAdmin) throws ApiKeyException {
        try {
            userServiceFacade.createNewServiceAccount(username, isAdmin);
        } catch (DuplicateNameException e) {
            throw new ApiKeyServiceAccountUniquenessException();
        } catch (InvalidNameException e) {
            throw new ApiKeyServiceAccountFormatException();
        } catch (InvalidGroupException | PrivilegeException | InvalidSupervisorException e) {
            throw new ApiKeyExceptionWrapper(e);
        }
    }
}
