package com.torneno.apikey.runtime;

/**
 * Immutable object to house the result of an apikey resolution. This object tells us whether an apikey
 * was successfully resolved from an HTTP request and which {@link ApiKeyResolver} resolved it
 */
public final class Resolution {
    private String token;
    private Class<? extends ApiKeyResolver> resolvedBy;
    /**
     * The shared EMPTY instance has a null token, a null resolvedBy and isPresent false.
     */
    private static final Resolution EMPTY;
    private boolean isPresent;
    static {
        EMPTY = new Resolution();
    }

    /**
     * apiKeyResolver must be non-null. Its runtime class is stored, not the instance itself.
     */
    private Resolution(String token, ApiKeyResolver apiKeyResolver) {
        this.token = token;
        this.resolvedBy = apiKeyResolver.getClass();
        this.isPresent = true;
    }

    private Resolution() {
    }

    /**
     * Even a null token yields isPresent true. Only empty() reports absence.
     */
    public static Resolution of(String token, ApiKeyResolver apiKeyResolver) {
        return new Resolution(token, apiKeyResolver);
    }

    /**
     * Always returns the same shared instance.
     */
    public static Resolution empty() {
        return EMPTY;
    }

    public String getToken() {
        return token;
    }

    public Class<? extends ApiKeyResolver> resolvedBy() {
        return resolvedBy;
    }

    public boolean isPresent() {
        return isPresent;
    }
}
