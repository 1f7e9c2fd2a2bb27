/*
 * Stand-in for the react-native-svg (SVG views) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.horcrux.svg;

import standin.EmptyReactPackage;

public class SvgPackage extends EmptyReactPackage {
}
