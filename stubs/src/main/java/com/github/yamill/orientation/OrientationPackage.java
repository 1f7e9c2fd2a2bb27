/*
 * Stand-in for the react-native-orientation (device orientation) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.github.yamill.orientation;

import standin.EmptyReactPackage;

public class OrientationPackage extends EmptyReactPackage {
}
