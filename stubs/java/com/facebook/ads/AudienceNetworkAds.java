// Stand-in for Audience Network's SDK set-up: completes on a later main-looper turn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            initListener = listener;
            return this;
        }

        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (initListener != null) initListener.onInitialized(new InitResult());
            });
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /** A successful set-up; callers read nothing from it. */
    public static class InitResult {
    }
}
