/*
 * Stand-in for the react-native-picker (picker views) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.beefe.picker;

import standin.EmptyReactPackage;

public class PickerViewPackage extends EmptyReactPackage {
}
