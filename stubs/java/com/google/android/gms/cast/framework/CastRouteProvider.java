// Stand-in for the cast devices on the network: a media route provider that publishes one route
// per name in the system property "cast.devices" (comma-separated), each with the cast control
// categories that discovery asked for and the CastDevice in its extras. Selecting a route starts
// a cast session; unselecting it ends that session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteDiscoveryRequest;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.LinkedHashSet;
import java.util.Set;

class CastRouteProvider extends MediaRouteProvider {

    private final SessionManager sessionManager;
    /** The cast categories asked for by any discovery request so far. */
    private final Set<String> castCategories = new LinkedHashSet<>();

    CastRouteProvider(Context context, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        publishRoutes();
    }

    @Override
    public void onDiscoveryRequestChanged(MediaRouteDiscoveryRequest request) {
        if (request != null) {
            for (String category : request.getSelector().getControlCategories()) {
                if (category.startsWith(CastMediaControlIntent.CATEGORY_CAST)) {
                    castCategories.add(category);
                }
            }
        }
        publishRoutes();
    }

    /**
     * setDescriptor hands the routes to the MediaRouter on a later turn of the main looper.
     */
    private void publishRoutes() {
        IntentFilter filter = new IntentFilter();
        for (String category : castCategories) filter.addCategory(category);

        MediaRouteProviderDescriptor.Builder provider = new MediaRouteProviderDescriptor.Builder();
        String devices = System.getProperty("cast.devices", "");
        for (String name : devices.split(",")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            Bundle extras = new Bundle();
            new CastDevice(name).putInBundle(extras);
            provider.addRoute(new MediaRouteDescriptor.Builder(name, name)
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setEnabled(true)
                    .setExtras(extras)
                    .build());
        }
        setDescriptor(provider.build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
            private CastSession session;

            @Override
            public void onSelect() {
                session = sessionManager.startSession();
            }

            @Override
            public void onUnselect(int reason) {
                if (session != null) sessionManager.endSession(session);
                session = null;
            }
        };
    }
}
