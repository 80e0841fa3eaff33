// Stand-in for AdMob's per-adapter set-up status.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
