package iart.com.mymediation;

import android.content.Context;
import android.os.Debug;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SDK start-up is shared by all callers. Callbacks that arrive during start-up wait in the
 * queue, and callbacks that arrive after a successful one run at once.
 */
public class InmobiInitialization {
    private static Boolean initializing = false;
    private static Boolean initialized = false;
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();

    public static void initialize(final Context context, final String account_id, final Runnable code_after_initialize) {
        if (initialized == true) {
            code_after_initialize.run();
            return;
        }
        queue.addLast(code_after_initialize);

        // A second caller during start-up only enqueues its callback. The single listener below
        // drains the queue for both callers.
        if (initializing == true) {
            return;
        }

        initializing = true;
        if (Debug.isDebuggerConnected()) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        }

        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            // Provide 0 if GDPR is not applicable and 1 if applicable
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InMobiSdk.init(context, account_id, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                // The flags change before draining, so a callback that calls initialize again runs
                // directly instead of being queued. A failed start-up still runs the queue, whose
                // loads then fail, but is not kept as done, so the next call starts the SDK again.
                initializing = false;
                initialized = error == null;
                while (queue.size() > 0) {
                    queue.pollFirst().run();
                }
            }
        });
    }
}
