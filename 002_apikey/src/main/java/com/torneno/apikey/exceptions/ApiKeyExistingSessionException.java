package com.torneno.apikey.exceptions;

import org.springframework.security.core.AuthenticationException;

/**
 * Thrown for api keys when a session already exists.
 *
 */
public class ApiKeyExistingSessionException extends AuthenticationException {
	/**
	 * Unchecked, since Spring's AuthenticationException is a RuntimeException, unlike
	 * ApiKeyException.
	 */
	public ApiKeyExistingSessionException(String msg) {
		super(msg);
	}
}
