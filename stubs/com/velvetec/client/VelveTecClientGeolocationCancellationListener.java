// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

public interface VelveTecClientGeolocationCancellationListener {
    void onGeolocationCancellationFinished(boolean isCancelled, String description);
}
