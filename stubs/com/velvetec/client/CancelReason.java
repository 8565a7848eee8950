// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

/** A code for why a geolocation is cancelled, as the app passes it. */
public final class CancelReason {
    private final String code;

    private CancelReason(String code) {
        this.code = code;
    }

    /** Null for a null code. */
    public static CancelReason fromCode(String code) {
        return code == null ? null : new CancelReason(code);
    }

    public String getCode() {
        return code;
    }
}
