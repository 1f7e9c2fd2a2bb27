/*
 * Stand-in for the react-native-webview-android (web views for the JavaScript app) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM. It gives no native modules and no view managers (React Native iterates both lists).
 */
package com.burnweb.rnwebview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
