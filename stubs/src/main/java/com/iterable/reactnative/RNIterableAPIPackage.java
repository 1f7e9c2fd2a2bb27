/*
 * Stand-in for the Iterable's React Native SDK (marketing messages) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.iterable.reactnative;

import standin.EmptyReactPackage;

public class RNIterableAPIPackage extends EmptyReactPackage {
}
