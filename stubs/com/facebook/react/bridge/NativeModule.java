// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

/** A module that JS looks up by its name. */
public interface NativeModule {
    String getName();
}
