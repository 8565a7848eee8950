// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.modules.core;

/** The JS module that receives native events by name; the host registers its implementation. */
public interface RCTNativeAppEventEmitter {
    void emit(String eventName, Object data);
}
