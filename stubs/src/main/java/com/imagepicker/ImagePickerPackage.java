/*
 * Stand-in for the react-native-image-picker (camera and gallery) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.imagepicker;

import standin.EmptyReactPackage;

public class ImagePickerPackage extends EmptyReactPackage {
}
