package com.velvetec.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the VelveTec bridge with React Native: the host calls createNativeModules once per
 * bridge context.
 */
public class RNVelveTecSdkWrapperPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNVelveTecSdkWrapperModule(reactContext));
    }
}
