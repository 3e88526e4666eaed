/*
 * Owner kinds of an API key, each tied to a one-byte code used for storage.
 */
package com.torneno.apikey.persistence;

/**
 * Enum containing ApiKey Owners for persistence.
 */
public enum ApiKeyOwner {
    DESIGNER_APPLICATION((byte)0),
    APPIAN_PORTALS((byte)1);

    private final byte code;

    private ApiKeyOwner(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Linear scan over values(); a code matching no constant, such as 2, throws
     * IllegalArgumentException instead of returning null.
     */
    public static ApiKeyOwner valueOf(byte code){
        for(ApiKeyOwner apiKeyOwner : ApiKeyOwner.values()){
            if(apiKeyOwner.getCode() == code){
                return apiKeyOwner;
            }
        }
        throw new IllegalArgumentException("unknown category code [" + code + "]");
    }

}
