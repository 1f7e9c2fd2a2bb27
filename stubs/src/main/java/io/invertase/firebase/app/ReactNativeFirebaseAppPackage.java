/*
 * Stand-in for the @react-native-firebase/app plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package io.invertase.firebase.app;

import standin.EmptyReactPackage;

public class ReactNativeFirebaseAppPackage extends EmptyReactPackage {
}
