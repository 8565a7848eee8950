// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

/** The client's error codes. toString() is the name, which the bridge sends as a promise code. */
public enum Error {
    NONE(0, "No error", false),
    UNEXPECTED(1, "Unexpected error", true),
    LOCATION_SERVICES_DISABLED(2, "Location services are disabled", false),
    LICENSE_REFUSED(3, "The licence server refused the licence", false),
    GEOLOCATION_IN_PROGRESS(4, "A geolocation is already in progress", true);

    private final int code;
    private final String message;
    private final boolean needRetry;

    Error(int code, String message, boolean needRetry) {
        this.code = code;
        this.message = message;
        this.needRetry = needRetry;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }
}
