package com.galrelin.healthstorylines.netcancer;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

/**
 * Hosts the React Native app of MainApplication's ReactNativeHost. The intent's extras (from
 * SplashActivity, the notifications and the storylines screens) become the JavaScript app's launch
 * options.
 */
public class MainActivity extends ReactActivity {

    /**
     * The key the JavaScript app registers its root component under. The JavaScript app is not part
     * of this project, so the key cannot be read from it; this plain name is an assumption and must
     * match the name the bundle passes to AppRegistry.registerComponent.
     */
    @Override
    protected String getMainComponentName() {
        return "HealthStorylines";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                return getIntent().getExtras();
            }
        };
    }
}
