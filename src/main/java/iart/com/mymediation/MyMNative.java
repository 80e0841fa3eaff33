/*
 * Keeps one cache of native ads per ad unit, held in a static map so that every getInstance call
 * for a unit_id returns the same object. Building an instance requests precached_items ads up
 * front. getAd then hands out the oldest cached builder and requests one new ad for each builder
 * it takes out, so the cache keeps its size. destroy empties the cache and takes the unit out of
 * the map.
 */
package iart.com.mymediation;

import android.app.Application;

import iart.com.mymediation.nativeads.NativeAdBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MyMNative {
    private String unit_id;
    private LinkedList<NativeAdBuilder> native_ads_cache = new LinkedList<>();
    private static Map<String, MyMNative> instances = new HashMap<>();
    private Application mApplication;
    private int ad_type;
    private static final int PRECACHED_ITEMS = 1;

    private MyMNative(Application app_context, String unit_id, int ad_type, int precached_items) {
        this.mApplication = app_context;
        this.unit_id = unit_id;
        this.ad_type = ad_type;
        for (int i = 0; i < precached_items; i++) {
            cacheOneNewAd();
        }
    }

    public static MyMNative getInstance(Application app_context, String unit_id, int ad_type) {
        return getInstance(app_context, unit_id, ad_type, PRECACHED_ITEMS);
    }

    /**
     * Only the first call for a unit_id builds the instance; later calls get that instance and
     * their app, ad_type and precached_items arguments are ignored.
     */
    public static MyMNative getInstance(Application app_context, String unit_id, int ad_type, int precached_items) {
        if (instances.get(unit_id) == null) {
            MyMNative mmn = new MyMNative(app_context, unit_id, ad_type, precached_items);
            instances.put(unit_id, mmn);
        }
        return instances.get(unit_id);
    }

    private void cacheOneNewAd() {
        NativeAdBuilder native_ad_builder = new NativeAdBuilder(mApplication, unit_id, ad_type);
        native_ad_builder.requestOne();
        native_ads_cache.add(native_ad_builder);
    }

    /**
     * Returns null when the cache is empty. With the default size of 1, a timed-out head is
     * destroyed and the ad just requested is checked next, and each time another is requested, so
     * the loop ends at the first ad not yet timed out.
     */
    public NativeAdBuilder getAd() {
        NativeAdBuilder ad_builder = native_ads_cache.pollFirst();
        if (ad_builder == null) {
            return null;
        }
        cacheOneNewAd();
        while (ad_builder.isTimedOut()) {
            ad_builder.destroy();
            ad_builder = native_ads_cache.pollFirst();
            if (ad_builder == null)
                break;
            cacheOneNewAd();
        }
        return ad_builder;
    }

    /**
     * Destroys every cached builder, oldest first, until the list is empty, then drops the list.
     */
    public void destroy() {
        Iterator<NativeAdBuilder> i = native_ads_cache.iterator();
        while (i.hasNext()) {
            native_ads_cache.pollFirst().destroy();
        }
        native_ads_cache = null;
        // The next getInstance for this unit builds a new instance.
        instances.remove(unit_id);
    }
}
