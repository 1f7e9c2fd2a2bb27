/*
 * Stand-in for the react-native-webview (web views for the JavaScript app) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.reactnativecommunity.webview;

import standin.EmptyReactPackage;

public class RNCWebViewPackage extends EmptyReactPackage {
}
