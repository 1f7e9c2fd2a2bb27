/*
 * Stand-in for the react-native-cookies (the WebView cookie store for JavaScript) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.psykar.cookiemanager;

import standin.EmptyReactPackage;

public class CookieManagerPackage extends EmptyReactPackage {
}
