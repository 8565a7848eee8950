// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

/** Settles the JS promise of a bridge call. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
