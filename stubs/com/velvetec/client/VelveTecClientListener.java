// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

public interface VelveTecClientListener {
    void onGeolocationAvailable(String deviceInfo);

    void onGeolocationFailed(Error error, String message);
}
