/*
 * Stand-in for the @react-native-firebase/dynamic-links plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package io.invertase.firebase.dynamiclinks;

import standin.EmptyReactPackage;

public class ReactNativeFirebaseDynamicLinksPackage extends EmptyReactPackage {
}
