// Stand-in for the VelveTec geolocation client (not served anywhere): the members the bridge calls.
package com.velvetec.client;

public interface IVelveTecClient {
    /** The location providers that location services consist of. */
    enum LocationServiceType {
        GPS,
        NETWORK
    }
}
