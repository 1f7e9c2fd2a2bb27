/*
 * Stand-in for the react-native-vector-icons (icon fonts) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.oblador.vectoricons;

import standin.EmptyReactPackage;

public class VectorIconsPackage extends EmptyReactPackage {
}
