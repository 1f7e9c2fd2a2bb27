/*
 * Stand-in for the react-native-push-notification (push) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.dieam.reactnativepushnotification;

import standin.EmptyReactPackage;

public class ReactNativePushNotificationPackage extends EmptyReactPackage {
}
