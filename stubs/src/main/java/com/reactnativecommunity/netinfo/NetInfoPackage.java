/*
 * Stand-in for the @react-native-community/netinfo (network state) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.reactnativecommunity.netinfo;

import standin.EmptyReactPackage;

public class NetInfoPackage extends EmptyReactPackage {
}
