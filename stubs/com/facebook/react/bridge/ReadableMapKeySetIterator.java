// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
