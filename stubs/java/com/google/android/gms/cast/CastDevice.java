// Stand-in for the Cast SDK's CastDevice: a cast device known by its name, carried in a media
// route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        String name = (extras == null) ? null : extras.getString(EXTRA_CAST_DEVICE);
        return (name == null) ? null : new CastDevice(name);
    }

    public void putInBundle(Bundle extras) {
        extras.putString(EXTRA_CAST_DEVICE, friendlyName);
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
