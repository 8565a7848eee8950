// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

/**
 * A JS object as native code reads it. getString and getBoolean throw an Error for an absent key;
 * getMap gives null for one.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();
}
