// Stand-in for the Cast SDK's SessionManager: a session starts when a cast device's route is
// selected (CastRouteProvider) and ends on endCurrentSession or when the route is unselected.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final Context context;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount = 0;

    SessionManager(Context context) {
        this.context = context;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Ends the session, then moves the MediaRouter back to its default route.
     */
    public void endCurrentSession(boolean stopCasting) {
        // stopCasting is ignored here; in the Cast SDK it says whether the receiver application
        // stops too.
        if (currentSession == null) return;
        endSession(currentSession);
        MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    CastSession startSession() {
        CastSession session = new CastSession("session-" + (++sessionCount));
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, session.sessionId);
        }
        return session;
    }

    void endSession(CastSession session) {
        if (session != currentSession) return;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
            // The error is always 0 here, and this stub never reports start-failure, resume or
            // suspend events, which the Cast SDK does.
            listener.onSessionEnded(session, 0);
        }
    }
}
