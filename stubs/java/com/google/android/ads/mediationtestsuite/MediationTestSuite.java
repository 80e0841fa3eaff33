// Stand-in for AdMob's mediation test suite: there are no adapters to test, so launching logs.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

public class MediationTestSuite {

    public static void launch(Context context) {
        Log.d("MediationTestSuite", "Mediation test suite launched for " + context.getPackageName());
    }
}
