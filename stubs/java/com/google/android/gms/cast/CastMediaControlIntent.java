// Stand-in for the Cast SDK's CastMediaControlIntent: the control category of a cast receiver
// application.
package com.google.android.gms.cast;

public class CastMediaControlIntent {

    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    public static String categoryForCast(String applicationId) {
        return CATEGORY_CAST + "/" + applicationId;
    }
}
