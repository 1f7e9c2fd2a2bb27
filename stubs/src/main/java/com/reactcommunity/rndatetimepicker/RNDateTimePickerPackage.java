/*
 * Stand-in for the @react-native-community/datetimepicker plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.reactcommunity.rndatetimepicker;

import standin.EmptyReactPackage;

public class RNDateTimePickerPackage extends EmptyReactPackage {
}
