package com.zaldemex.transitchicago;

import static com.zaldemex.transitchicago.AppDriver.idleUntil;
import static com.zaldemex.transitchicago.AppDriver.launch;
import static com.zaldemex.transitchicago.AppDriver.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import transitserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutAConnectionTheLauncherSaysSoAndStays() {
        AppDriver.prepare(true);
        TransitServer.stop();
        try {
            SplashScreenActivity splash = AppDriver.open(SplashScreenActivity.class, null);
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Error: Connect your device to the Internet.", ShadowToast.getTextOfLatestToast());
            AppDriver.settle();
            assertNull(shadowOf(splash).peekNextStartedActivity());
        } finally {
            TransitServer.start();
        }
    }

    @Test
    public void withoutTheLocationPermissionTheMainScreenStillShowsStationsAndArrivals() {
        AppDriver.prepare(false);
        MainActivity main = launch();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        idleUntil(() -> main.mMap != null);
        assertEquals(SplashScreenActivity.cta_train_stations.length, main.mMap.getMarkers().size());

        main.numStop.setText("40380");
        main.search.performClick();
        assertEquals(true, waitForList(main, R.id.listViewStop).getCount() > 0);
    }
}
