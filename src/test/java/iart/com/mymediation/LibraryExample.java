package iart.com.mymediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnovio.chromecast.MainActivity;
import com.melnovio.chromecast.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad library's short example: the calls an app makes that the app here does not, with the
 * app's MainActivity as the caller and stubs/mediation's config (served by tools/start.sh).
 * Run by `bash tools/start.sh LibraryExample`; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    private static final List<String> LIBRARY_TAGS =
            List.of("MyMediation", "AppOpenAdManager", "MediationTestSuite");
    private int logsPrinted;

    @Test
    public void run() throws Exception {
        // The host's part: Android creates the manifest's content providers when the process
        // starts (here, lifecycle-process' one, which starts ProcessLifecycleOwner).
        TestSupport.installPlayServices();
        TestSupport.startManifestProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Application app = activity.getApplication();

        System.out.println("== 1. forceInitAdmob");
        final List<String> heard = new ArrayList<>();
        MyMediation.forceInitAdmob(activity, new MyMediation.InitListener() {
            @Override
            public void onInitialized() {
                heard.add("onInitialized");
            }

            @Override
            public void onFailed() {
                heard.add("onFailed");
            }
        });
        TestSupport.waitFor(() -> !heard.isEmpty());
        printLibraryLog();
        System.out.println("listener heard: " + heard);

        System.out.println("== 2. startMoveToForegroundAd, placement app_open");
        MyMediation.startMoveToForegroundAd(app, new String[]{"MainActivity"}, "app_open");
        shadowOf(Looper.getMainLooper()).idle();
        printLibraryLog();
        backgroundAndBack(controller);
        System.out.println("-- stopMoveToForegroundAd");
        MyMediation.stopMoveToForegroundAd(app);
        backgroundAndBack(controller);

        System.out.println("== 3. ironSourceBannerCreate");
        FrameLayout container = new FrameLayout(activity);
        activity.addContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        MyMediation.ironSourceBannerCreate(activity, container, "example-app-key");
        System.out.println("container before the load: " + children(container));
        shadowOf(Looper.getMainLooper()).idle();
        printLibraryLog();
        System.out.println("container after the load: " + children(container));
        MyMediation.ironSourceBannerDestroy();
        System.out.println("container after ironSourceBannerDestroy: " + children(container));

        System.out.println("== 4. launchAdmobMediationTestSuite");
        MyMediation.launchAdmobMediationTestSuite(activity);
        printLibraryLog();
    }

    /** The app goes to the background, then the activity starts and resumes again. */
    private void backgroundAndBack(ActivityController<MainActivity> controller) {
        System.out.println("-- to the background and back");
        TestSupport.sendToBackground(controller);
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        if (printLibraryLog() == 0) System.out.println("(nothing from the library)");
    }

    /** Prints the library's log lines since the last call; returns how many. */
    private int printLibraryLog() {
        int printed = 0;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsPrinted < logs.size(); logsPrinted++) {
            ShadowLog.LogItem item = logs.get(logsPrinted);
            if (!LIBRARY_TAGS.contains(item.tag)) continue;
            System.out.println(item.tag + ": " + item.msg);
            printed++;
        }
        return printed;
    }

    private static List<String> children(ViewGroup group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(group.getChildAt(i).getClass().getSimpleName());
        }
        return names;
    }
}
