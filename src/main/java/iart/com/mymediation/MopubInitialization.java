/*
 * Starts the MoPub SDK once and shares that start-up among all callers. Callbacks that arrive
 * while start-up is pending wait in the queue, and the SDK's finish listener drains them in order.
 * Callbacks that arrive after start-up run at once.
 */
package iart.com.mymediation;

import android.content.Context;
import android.os.Debug;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;

import java.util.LinkedList;

public class MopubInitialization {
    private static Boolean initializing = false;
    private static Boolean initialized = false;
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();

    /**
     * Only the first call's unit_id configures the SDK, because later calls either queue or run
     * without reading it.
     */
    public static void initialize(final Context context, final String unit_id, final Runnable code_after_initialize) {
        if (initialized == true) {
            code_after_initialize.run();
            return;
        }

        queue.addLast(code_after_initialize);

        if (initializing == true) {
            return;
        }

        initializing = true;
        final SdkConfiguration sdkConfiguration;
        // With a debugger attached, the SDK logs at debug level.
        if (Debug.isDebuggerConnected()) {
            sdkConfiguration = new SdkConfiguration.Builder(unit_id).withLogLevel(MoPubLog.LogLevel.DEBUG).build();
        } else {
            sdkConfiguration = new SdkConfiguration.Builder(unit_id).build();
        }

        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // The flags change before draining, so a callback that calls initialize again runs
                // directly. Every finish is treated as success, because this listener receives no
                // error.
                initializing = false;
                initialized = true;
                while (queue.size() > 0) {
                    queue.pollFirst().run();
                }
            }
        });
    }
}
