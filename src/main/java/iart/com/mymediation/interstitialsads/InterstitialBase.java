package iart.com.mymediation.interstitialsads;

import android.app.Activity;

/**
 * Common shape of every interstitial network. Subclasses load through requestOne and report back
 * through mListener.
 */
public abstract class InterstitialBase {

    protected Activity activity;
    protected Listener mListener;

    public InterstitialBase(Activity activity, String unit_id, Listener mListener) {
        this.activity = activity;
        this.mListener = mListener;
    }

    public abstract void requestOne();

    public abstract boolean isReady();

    public abstract void show();

    /**
     * Swaps in a listener that does nothing, so SDK callbacks that arrive after destroy reach
     * nothing.
     */
    public void destroy() {
        mListener = new Listener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShowed() {
            }

            @Override
            public void onRewardedEarned() {
            }
        };
    }

    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdClosed();

        void onAdClicked();

        void onAdShowed();

        void onRewardedEarned();
    }
}
