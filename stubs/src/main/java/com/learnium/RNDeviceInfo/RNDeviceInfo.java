/*
 * Stand-in for the react-native-device-info (device facts) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.learnium.RNDeviceInfo;

import standin.EmptyReactPackage;

public class RNDeviceInfo extends EmptyReactPackage {
}
