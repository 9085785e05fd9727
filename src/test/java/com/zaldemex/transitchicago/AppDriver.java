package com.zaldemex.transitchicago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import transitserver.TransitServer;

/** Walks the app as a user would: from the launcher, through the intents the app starts. */
final class AppDriver {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final List<Runnable> HELD = new ArrayList<>();
    private static final Map<Activity, ActivityController<?>> OPEN = new HashMap<>();
    private static boolean hold;

    private AppDriver() {
    }

    /**
     * On a device a new screen draws its first frame, and so makes its menu, before its downloads
     * answer. Downloads started while a screen opens are held until that frame has passed.
     */
    private static synchronized void download(Runnable task) {
        if (hold) {
            HELD.add(task);
        } else {
            POOL.execute(task);
        }
    }

    static synchronized void hold(boolean on) {
        hold = on;
        if (!on) {
            HELD.forEach(POOL::execute);
            HELD.clear();
        }
    }

    /** Downloads started while held and not yet let go. */
    static synchronized int held() {
        return HELD.size();
    }

    /** Builds the activity as the system would start it, through its first frame. */
    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        hold(true);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        T activity = controller.get();
        OPEN.put(activity, controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        hold(false);
        return activity;
    }

    /** Starts the replacement server, grants location and resets the app's shared mode. */
    static void prepare(boolean locationGranted) {
        TransitServer.start();
        Application app = RuntimeEnvironment.getApplication();
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(41.8781);
            here.setLongitude(-87.6298);
            LocationManager locationManager = app.getSystemService(LocationManager.class);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        SplashScreenActivity.serviceDefault = true;
        hold(false);
        ShadowPausedAsyncTask.overrideExecutor(AppDriver::download);
    }

    /** Idles the main looper until the condition holds, as the app's downloads finish. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets downloads in flight land, for checking that nothing more happens. */
    static void settle() {
        long end = System.currentTimeMillis() + 600;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The launcher activity, through to the main screen it opens. */
    static MainActivity launch() {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        return next(splash, MainActivity.class);
    }

    /** Opens the activity that the given one started, and waits for it to settle. */
    static <T extends Activity> T next(final Activity from, Class<T> expected) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        if (from.isFinishing()) {
            // As the system does with a screen that finished.
            OPEN.remove(from).pause().stop().destroy();
        }
        return open(expected, intent);
    }

    static <T extends Activity> T menu(Activity from, int itemId, Class<T> expected) {
        shadowOf(from).clickMenuItem(itemId);
        return next(from, expected);
    }

    /** Waits for the list to fill, then taps a row. */
    static void tap(Activity activity, int listId, int position) {
        ListView list = waitForList(activity, listId);
        shadowOf(list).performItemClick(position);
    }

    static ListView waitForList(Activity activity, int listId) {
        final ListView list = activity.findViewById(listId);
        assertNotNull(list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The text of one view of a list row. */
    static String rowText(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The message of the info dialog shown last. */
    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription)).getText().toString();
    }
}
