// Stand-in for React Native (the host, which can't run here): only the members this project calls.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
