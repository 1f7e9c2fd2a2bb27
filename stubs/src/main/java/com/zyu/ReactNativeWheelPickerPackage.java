/*
 * Stand-in for the react-native-wheel-picker (wheel picker views) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.zyu;

import standin.EmptyReactPackage;

public class ReactNativeWheelPickerPackage extends EmptyReactPackage {
}
