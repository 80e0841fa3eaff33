// Stand-in for the Cast SDK's CastContext: created once per application, it adds the cast
// devices' route provider to the MediaRouter and holds the SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

public class CastContext {

    private static CastContext sharedInstance;

    private final Context appContext;
    private final SessionManager sessionManager;
    private final CastRouteProvider routeProvider;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        sessionManager = new SessionManager(appContext);
        routeProvider = new CastRouteProvider(appContext, sessionManager);
        MediaRouter.getInstance(appContext).addProvider(routeProvider);
    }

    /**
     * One instance per application; a new application (as each Robolectric test makes) gets a
     * new one, whose provider replaces the old one's.
     */
    public static CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            if (sharedInstance != null) {
                MediaRouter.getInstance(appContext).removeProvider(sharedInstance.routeProvider);
            }
            sharedInstance = new CastContext(appContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
