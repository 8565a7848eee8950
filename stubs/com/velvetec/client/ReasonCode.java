// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

/** A code for why the person is geolocated, as the app passes it. */
public final class ReasonCode {
    private final String code;

    private ReasonCode(String code) {
        this.code = code;
    }

    /** Null for a null code. */
    public static ReasonCode fromCode(String code) {
        return code == null ? null : new ReasonCode(code);
    }

    public String getCode() {
        return code;
    }
}
