/*
 * Wraps Audience Network initialization in the same pattern: the first call starts the SDK, calls
 * during startup queue their runnable, and calls after the listener fires run theirs directly.
 */
package iart.com.mymediation;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import java.util.LinkedList;

public class FANInitialization {
    private static Boolean initializing = false;
    private static Boolean initialized = false;
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();

    public static void initialize(final Context context, final Runnable code_after_initialize) {
        if (initialized) {
            code_after_initialize.run();
            return;
        }

        queue.addLast(code_after_initialize);

        if (initializing) return;
        initializing = true;

        AudienceNetworkAds.InitListener listener = new AudienceNetworkAds.InitListener() {
            @Override
            public void onInitialized(AudienceNetworkAds.InitResult result) {
                // The flags are set before the queue drains, so a runnable that calls initialize
                // again runs at once instead of being queued.
                initializing = false;
                initialized = true;

                while(queue.size() > 0) {
                    queue.pollFirst().run();
                }
            }
        };

        // Initialize the SDK
        AudienceNetworkAds
                .buildInitSettings(context)
                .withInitListener(listener)
                .initialize();

    }
}
