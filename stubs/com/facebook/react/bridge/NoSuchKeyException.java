// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

/** Thrown by a map's getter for a key the map does not hold. */
public class NoSuchKeyException extends RuntimeException {
    public NoSuchKeyException(String name) {
        super(name);
    }
}
