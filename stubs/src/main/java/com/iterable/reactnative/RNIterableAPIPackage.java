/*
 * Stand-in for the Iterable's React Native SDK (marketing messages) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM. It gives no native modules and no view managers (React Native iterates both lists).
 */
package com.iterable.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNIterableAPIPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
