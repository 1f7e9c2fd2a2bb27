/*
 * Stand-in for the react-native-branch (Branch deep links and ad attribution) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package io.branch.rnbranch;

import standin.EmptyReactPackage;

public class RNBranchPackage extends EmptyReactPackage {
}
