/*
 * Stand-in for the @react-native-community/slider plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.reactnativecommunity.slider;

import standin.EmptyReactPackage;

public class ReactSliderPackage extends EmptyReactPackage {
}
