// Stand-in for AdMob's native ad options: the defaults, with nothing to set.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
