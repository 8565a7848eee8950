// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

public interface VelveTecClientStopUpdatingListener {
    void onStopUpdating(Error error, String message);
}
