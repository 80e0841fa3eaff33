package com.melnovio.chromecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.mediarouter.media.MediaRouter;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the device's set-up (Play services, cast devices), the mediation config
 * server on the port the strings name, waiting for background work, and clearing the process-wide
 * state that the app and its library keep in static fields, as a new process would.
 */
public class TestSupport {

    public static final int CONFIG_PORT = 8089;

    private static final String[] CLASSES_WITH_STATE = {
            "iart.com.mymediation.MyMediation",
            "iart.com.mymediation.MyMNative",
            "iart.com.mymediation.AdmobInitialization",
            "iart.com.mymediation.FANInitialization",
            "iart.com.mymediation.IronsourceInitialization",
            "iart.com.mymediation.interstitialsads.InterstitialIronSource",
            "iart.com.mymediation.interstitialsads.InterstitialAdmobAppOpen",
            "iart.com.mymediation.interstitialsads.InterstitialDirectAds",
            "com.ironsource.mediationsdk.IronSource",
    };

    public static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /**
     * Creates the content providers that the manifest declares, through their authorities, as
     * Android does when the process starts; Robolectric creates one only when its authority is
     * first asked for.
     */
    public static void startManifestProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /**
     * The activity's pause and stop, then past ProcessLifecycleOwner's 700 ms delay, so the app is
     * in the background.
     */
    public static void sendToBackground(ActivityController<? extends Activity> activity) {
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Serves path -> JSON body on 127.0.0.1; any other path answers 404.
     */
    public static HttpServer serve(Map<String, String> bodies) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", CONFIG_PORT), 0);
        server.createContext("/", exchange -> {
            String body = bodies.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Runs the main looper until the condition holds, letting background threads (the config
     * download) finish in real time; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(20);
        }
    }

    /**
     * Collections are emptied, flags cleared and references dropped; constants and tags stay.
     */
    public static void resetProcessState() throws Exception {
        for (String name : CLASSES_WITH_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || field.getName().equals("TAG")) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (field.getType() == boolean.class || field.getType() == Boolean.class) field.set(null, false);
                else if (!field.getType().isPrimitive()) field.set(null, null);
            }
        }
        MediaRouter.resetGlobalRouter();
        System.clearProperty("cast.devices");
    }
}
