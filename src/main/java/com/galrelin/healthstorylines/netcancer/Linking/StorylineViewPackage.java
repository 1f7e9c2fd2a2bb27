/*
 * Gives React Native no native modules and one view manager, a StorylineViewManager, the reverse
 * of the other packages. React Native calls both methods when it sets up its bridge.
 */
package com.galrelin.healthstorylines.netcancer.Linking;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers StorylineViewManager with React Native.
 */
public class StorylineViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // No modules are exported, so this returns an empty list that cannot be modified.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The manager takes no context; each call builds a new one and returns it in a list that
        // cannot be modified.
        return Collections.<ViewManager>singletonList(new StorylineViewManager());
    }
}
