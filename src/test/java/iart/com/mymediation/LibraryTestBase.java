package iart.com.mymediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.melnovio.chromecast.TestSupport;
import com.sun.net.httpserver.HttpServer;

import iart.com.mymediation.interstitialsads.InterstitialBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * What the library's tests share: the config server, a caller's listener that records what it
 * hears, and a fresh process after each test.
 */
public abstract class LibraryTestBase {
    static final String CONFIG = "/com.melnovio.chromecast.json";

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, String> bodies = new HashMap<>();
    HttpServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop(0);
        TestSupport.resetProcessState();
    }

    /** One network entry of a waterfall, in the config's (lenient) JSON. */
    static String net(String adNetwork, String unitId) {
        return "{type:'network',data:{ad_network:'" + adNetwork + "',unit_id:'" + unitId + "'}}";
    }

    /** A direct entry holding one campaign. */
    static String direct(String campaign) {
        return "{type:'direct',data:[" + campaign + "]}";
    }

    void setNetworkCountry(String iso) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(iso);
    }

    /** MyMediation.init with one DEFAULT waterfall ("placement: [entries], ...") and caps. */
    void initWith(String waterfall, String caps) throws Exception {
        setNetworkCountry("zz");
        bodies.put(CONFIG, "{cap_secs:{" + caps + "},countries:{DEFAULT:'m'},waterfalls:{m:{"
                + waterfall + "}}}");
        if (server == null) server = TestSupport.serve(bodies);
        Events events = new Events();
        MyMediation.init(app, events);
        TestSupport.waitFor(() -> !events.isEmpty());
        if (!MyMediation.initialized) throw new AssertionError("init failed: " + events);
    }

    /** A caller's listener: every call it hears, in order. */
    static class Events extends ArrayList<String>
            implements MyMediation.InitListener, MyMInterstitial.Listener, InterstitialBase.Listener {
        public void onInitialized() { add("initialized"); }
        public void onFailed() { add("failed"); }
        public void onAdLoaded() { add("loaded"); }
        public void onAdFailedToLoad() { add("failedToLoad"); }
        public void onAdClosed() { add("closed"); }
        public void onAdClicked() { add("clicked"); }
        public void onAdShowed() { add("showed"); }
        public void onRewardedEarned() { add("reward"); }
    }
}
