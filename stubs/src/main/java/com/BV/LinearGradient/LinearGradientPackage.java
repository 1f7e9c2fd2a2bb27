/*
 * Stand-in for the react-native-linear-gradient (gradient views) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.BV.LinearGradient;

import standin.EmptyReactPackage;

public class LinearGradientPackage extends EmptyReactPackage {
}
