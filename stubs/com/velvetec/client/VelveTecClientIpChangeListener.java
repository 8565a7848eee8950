// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

public interface VelveTecClientIpChangeListener {
    void onMyIpSuccess(String myIp);

    void onMyIpFailure(int errorCode, String errorMessage, long timestamp);
}
