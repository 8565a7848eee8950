// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

/**
 * A JS object as native code reads it. getBoolean throws a NoSuchKeyException for an absent key;
 * getString and getMap give null for one.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();
}
