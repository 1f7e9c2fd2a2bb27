/*
 * Stand-in for the react-native-webview-android (web views for the JavaScript app) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.burnweb.rnwebview;

import standin.EmptyReactPackage;

public class RNWebViewPackage extends EmptyReactPackage {
}
