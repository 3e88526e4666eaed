package com.torneno.apikey.config;

/**
 * A new key's uuid, as stored, and its signed token, as handed to the caller.
 */
public class TokenCreateResult {
    private final String uuid;
    private final String token;

    public TokenCreateResult(String uuid, String token) {
        this.uuid = uuid;
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }
}
