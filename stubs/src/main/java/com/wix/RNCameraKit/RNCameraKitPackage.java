/*
 * Stand-in for the react-native-camera-kit (camera) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.wix.RNCameraKit;

import standin.EmptyReactPackage;

public class RNCameraKitPackage extends EmptyReactPackage {
}
