package iart.com.mymediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

import java.util.LinkedList;

/**
 * IronSource.init is called synchronously here, so the queue drains within the same initialize
 * call.
 */
public class IronsourceInitialization {

    private static Boolean initializing = false;
    private static Boolean initialized = false;
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private static String TAG = "IronsourceInitialization";

    public static void initialize(final Context context, final String account_id, final Runnable code_after_initialize) {

        if (initialized) {
            code_after_initialize.run();
            return;
        }

        queue.addLast(code_after_initialize);

        if (initializing) return;
        initializing = true;

        Activity activity = null;

        try{
            // A non-Activity context throws ClassCastException, a RuntimeException. A null context
            // passes the cast and is caught by the check below. Either way the callback stays
            // queued, and the next call with an activity initializes the SDK and runs it.
            activity = (Activity) context;
        } catch (RuntimeException e) {
            Log.e(TAG, "IronSource requires an activity context to be initialized");
            initializing = false;
            return;
        }

        if (activity != null) {
            IronSource.init(activity, account_id);
        } else {
            Log.e(TAG, "IronSource requires an activity context to be initialized");
            initializing = false;
            return;
        }
        initializing = false;
        initialized = true;

        /*
        * set consent value
        * */
        IronSource.setConsent(true);

        // Consent is set before any queued code runs, so callers that load ads see it already
        // applied.
        while(queue.size() > 0) {
            queue.pollFirst().run();
        }
    }

}
