/*
 * Starts the Huawei ads SDK once and runs each caller's callback after it. The SDK calls return
 * without waiting, so the queue is drained in the same call. It sets the non-personalized-ad
 * request option to 0 and the consent status to personalized.
 */
package iart.com.mymediation;

import android.content.Context;

import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.consent.constant.ConsentStatus;
import com.huawei.hms.ads.consent.inter.Consent;

import java.util.LinkedList;

public class HuaweiInitialization {
    private static Boolean initializing = false;
    private static Boolean initialized = false;
    private static LinkedList<Runnable> queue = new LinkedList<Runnable>();

    public static void initialize(final Context context, final String account_id, final Runnable code_after_initialize) {
        if (initialized == true) {
            code_after_initialize.run();
            return;
        }
        queue.addLast(code_after_initialize);

        if (initializing == true) {
            return;
        }

        initializing = true;
        HwAds.init(context);
        HwAds.setRequestOptions(HwAds.getRequestOptions().toBuilder().setNonPersonalizedAd(0).build());

        Consent consentInfo = Consent.getInstance(context);
        consentInfo.setConsentStatus(ConsentStatus.PERSONALIZED);

        // Marked done before draining, so later calls skip the queue and run their callback at
        // once.
        initialized = true;
        while (queue.size() > 0) {
            queue.pollFirst().run();
        }
    }
}
