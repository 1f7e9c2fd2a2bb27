/*
 * Stand-in for react-native-branch's module (Branch deep links and ad attribution, a service that
 * cannot be had here). The two calls the app makes do nothing.
 */
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class RNBranchModule {

    public static void getAutoInstance(Context context) {
    }

    public static void initSession(Uri uri, Activity activity) {
    }
}
