/*
 * Stand-in, for Robolectric only, for the device's native library loader: SoLoader.init needs
 * ApplicationInfo.nativeLibraryDir, which Robolectric leaves null, and there are no native
 * libraries to load on the JVM. init does nothing.
 */
package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
