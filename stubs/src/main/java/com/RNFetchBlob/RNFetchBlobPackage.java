/*
 * Stand-in for the rn-fetch-blob (file transfers for the JavaScript app) plug-in of the React Native JavaScript runtime, which cannot run on the
 * JVM.
 */
package com.RNFetchBlob;

import standin.EmptyReactPackage;

public class RNFetchBlobPackage extends EmptyReactPackage {
}
