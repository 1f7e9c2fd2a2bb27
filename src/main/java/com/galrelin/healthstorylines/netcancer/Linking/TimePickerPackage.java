/*
 * Gives React Native one native module, a TimePickerModule bound to the application context it is
 * handed, and no view managers. React Native calls both methods when it sets up its bridge.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers TimePickerModule with React Native.
 */
public class TimePickerPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module on the given context and returns it in a one-element list
        // that cannot be modified.
        return Collections.<NativeModule>singletonList(new TimePickerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No views are exported, so this returns an empty list that cannot be modified.
        return Collections.emptyList();
    }
}
