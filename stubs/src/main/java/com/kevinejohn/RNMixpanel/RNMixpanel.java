/*
 * Stand-in for the react-native-mixpanel (analytics) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.kevinejohn.RNMixpanel;

import standin.EmptyReactPackage;

public class RNMixpanel extends EmptyReactPackage {
}
