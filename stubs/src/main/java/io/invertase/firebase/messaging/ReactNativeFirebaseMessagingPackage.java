/*
 * Stand-in for the @react-native-firebase/messaging (push) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package io.invertase.firebase.messaging;

import standin.EmptyReactPackage;

public class ReactNativeFirebaseMessagingPackage extends EmptyReactPackage {
}
