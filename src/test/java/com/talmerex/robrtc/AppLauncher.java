package com.talmerex.robrtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The start command: does the host's part of running the app under Robolectric. Robolectric
 * creates the Application named in the manifest; this launches the launcher activity, starts every
 * activity the app asks for, runs the main looper for -Dlaunch.seconds, then prints the activity on
 * top and writes a PNG of its window to target/app-window.png. Like a device on Wi-Fi, it tells each
 * network callback the app registers that the network is there (Robolectric itself doesn't).
 * Run: mvn -B test -Dtest=AppLauncher -Dlaunch.seconds=8
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Activities started and not yet destroyed, the last one on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For an activity started for a result: who asked, and with which request code. */
    private final Map<Activity, ShadowActivity.IntentForResult> callers = new IdentityHashMap<>();
    private final Map<Activity, Activity> callerOf = new IdentityHashMap<>();
    /** Network callbacks already told that the Wi-Fi network is available. */
    private final Set<ConnectivityManager.NetworkCallback> notified =
            Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (start == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        wifiUp(app);
        open(start);
        runFor(Duration.ofSeconds(Long.getLong("launch.seconds", 5)));
        Activity top = top();
        System.out.println("Activity on top: " + (top == null ? "none" : top.getClass().getName()));
        if (top != null) {
            writePng(top.getWindow().getDecorView(), new File("target/app-window.png"));
        }
    }

    /** Runs the main looper in real time, starting activities the app asks for and dropping finished ones. */
    private void runFor(Duration duration) throws Exception {
        long end = System.nanoTime() + duration.toNanos();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        while (System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                if (notified.add(callback)) {
                    callback.onAvailable(connectivity.getActiveNetwork());
                }
            }
            Activity caller = top();
            ShadowActivity.IntentForResult forResult = caller == null ? null
                    : shadowOf(caller).getNextStartedActivityForResult();
            Intent next;
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                Activity opened = open(next);
                if (forResult != null && forResult.intent.filterEquals(next)) {
                    callers.put(opened, forResult);
                    callerOf.put(opened, caller);
                    forResult = null;
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                Activity activity = controller.get();
                if (activity.isFinishing()) {
                    stack.remove(controller);
                    controller.pause().stop().destroy();
                    ShadowActivity.IntentForResult request = callers.remove(activity);
                    Activity asked = callerOf.remove(activity);
                    if (request != null && stack.stream().anyMatch(c -> c.get() == asked)) {
                        shadowOf(asked).receiveResult(request.intent,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    if (top() != null) {
                        stack.get(stack.size() - 1).resume();
                    }
                }
            }
        }
    }

    /** The active network is Wi-Fi with internet, as on a phone at home. */
    public static void wifiUp(Application app) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("Starting " + name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        if (top() != null) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void writePng(View view, File file) throws Exception {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + file.getPath() + " (" + width + "x" + height + ")");
    }
}
