// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

public class VelveTecClientException extends Exception {
    private final Error code;

    public VelveTecClientException(Error code) {
        super(code.getMessage());
        this.code = code;
    }

    public Error getCode() {
        return code;
    }
}
