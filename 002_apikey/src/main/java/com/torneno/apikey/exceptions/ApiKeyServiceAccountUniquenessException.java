package com.torneno.apikey.exceptions;

/**
 * This exception is thrown when a service account is not unique.
 *
 */
public class ApiKeyServiceAccountUniquenessException extends ApiKeyException {
    /**
     * The message is fixed and no cause is attached.
     */
    public ApiKeyServiceAccountUniquenessException() {
        super("apiKey.error.serviceAccount.notUnique");
    }
}
