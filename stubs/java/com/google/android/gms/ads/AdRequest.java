// Stand-in for AdMob's ad request: carries nothing the stand-in loads need.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
