// Stand-in for the Cast SDK's CastSession: one session with a cast device, from the selection of
// its media route until it ends.
package com.google.android.gms.cast.framework;

public class CastSession {

    final String sessionId;

    CastSession(String sessionId) {
        this.sessionId = sessionId;
    }
}
