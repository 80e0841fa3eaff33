package com.melnovio.chromecast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

/**
 * The logic of a media route button without the button: it watches the MediaRouter for routes
 * that match the selector, tells whether one is there, reports when that changes, and opens the
 * route chooser on demand.
 */
public class CustomizedMediaRouteManager {

    private static final String CHOOSER_FRAGMENT_TAG = "MediaRouteChooserDialogFragment";

    public interface MediaRouteManagerCallback {
        void onThereIsRoute();

        void onThereIsNotRoute();
    }

    private final FragmentActivity mActivity;
    private final MediaRouter mRouter;
    private MediaRouteSelector mSelector = MediaRouteSelector.EMPTY;
    private MediaRouteDialogFactory mDialogFactory = MediaRouteDialogFactory.getDefault();
    private MediaRouteManagerCallback mChangeStatusCallback;
    private boolean mThereIsRoute;

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshStatus();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshStatus();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshStatus();
        }
    };

    public CustomizedMediaRouteManager(FragmentActivity activity) {
        mActivity = activity;
        mRouter = MediaRouter.getInstance(activity);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (mSelector.equals(selector)) return;
        if (!mSelector.isEmpty()) mRouter.removeCallback(mRouterCallback);
        if (!selector.isEmpty()) mRouter.addCallback(selector, mRouterCallback);
        mSelector = selector;
        refreshStatus();
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        mDialogFactory = factory;
    }

    /**
     * True when a route other than the default one matches the selector.
     */
    public boolean getChromecastStatus() {
        return mRouter.isRouteAvailable(mSelector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
    }

    /**
     * The callback hears only changes that happen after it is set; null stops the reports.
     */
    public void setChangeStatusCallback(MediaRouteManagerCallback callback) {
        mChangeStatusCallback = callback;
    }

    /**
     * Opens the factory's chooser, unless one is already open.
     */
    public void showDialog() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fm.findFragmentByTag(CHOOSER_FRAGMENT_TAG) != null) return;
        MediaRouteChooserDialogFragment chooser = mDialogFactory.onCreateChooserDialogFragment();
        chooser.setRouteSelector(mSelector);
        chooser.show(fm, CHOOSER_FRAGMENT_TAG);
    }

    private void refreshStatus() {
        boolean thereIsRoute = getChromecastStatus();
        if (thereIsRoute == mThereIsRoute) return;
        mThereIsRoute = thereIsRoute;
        if (mChangeStatusCallback == null) return;
        if (thereIsRoute) mChangeStatusCallback.onThereIsRoute();
        else mChangeStatusCallback.onThereIsNotRoute();
    }
}
