/*
 * Runs MobileAds initialization once per process and holds callers' code until it finishes. The
 * static flags and queue are shared state. The first call queues its runnable and starts the SDK,
 * and calls made during startup only queue. Calls made after completion run their runnable at once
 * on the calling thread.
 */
package iart.com.mymediation;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdmobInitialization {

    private static Boolean initializing = false;
    private static Boolean initialized = false;
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();

    public static void initialize(final Context context, final Runnable code_after_initialize) {

        if (initialized) {
            code_after_initialize.run();
            return;
        }

        // Queued before the initializing check, so callers who arrive during startup are also run
        // on completion, in arrival order.
        queue.addLast(code_after_initialize);

        if (initializing) return;
        initializing = true;

        // With a debugger attached, the test device list is applied before initialize is started,
        // so it is in place for the first ad requests.
        if (Debug.isDebuggerConnected()) {
            List<String> testDeviceIds = Arrays.asList("E59BEB0C8E6EE5E01ABF7DDB8D4F80A1", "B5D3F9E66083F79329BFD482EBFDC034", "B3EEABB8EE11C2BE770B684D95219ECB");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
        }

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                initializing = false;
                initialized = true;

                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }

                // Drains the queue in FIFO order; each runnable is removed before it runs.
                while(queue.size() > 0) {
                    queue.pollFirst().run();
                }
            }
        });
    }
}
