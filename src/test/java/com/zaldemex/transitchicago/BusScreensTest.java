/*
 * Drives the bus screens through AppDriver against the replacement server, from the launcher
 * onward, as a user would. The tests cover bus mode on the main map, route stops in both
 * directions, arrival predictions, live buses with their refresh and alerts, and replies that come
 * late or without data. Each test starts from prepare(true), so location is granted and the shared
 * service mode is reset. The expected counts, route numbers and stop ids are those of the server's
 * fixed replies.
 */
package com.zaldemex.transitchicago;

import static com.zaldemex.transitchicago.AppDriver.dialogText;
import static com.zaldemex.transitchicago.AppDriver.held;
import static com.zaldemex.transitchicago.AppDriver.hold;
import static com.zaldemex.transitchicago.AppDriver.idleUntil;
import static com.zaldemex.transitchicago.AppDriver.launch;
import static com.zaldemex.transitchicago.AppDriver.menu;
import static com.zaldemex.transitchicago.AppDriver.next;
import static com.zaldemex.transitchicago.AppDriver.rowText;
import static com.zaldemex.transitchicago.AppDriver.tap;
import static com.zaldemex.transitchicago.AppDriver.text;
import static com.zaldemex.transitchicago.AppDriver.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BusScreensTest {

    /**
     * Location is granted so the user marker and the GPS paths are present in every test.
     */
    @Before
    public void setUp() {
        AppDriver.prepare(true);
    }

    /**
     * Waits for the map first, because switching the service redraws markers on it; after the
     * reset in prepare, one click turns on bus mode.
     */
    private static MainActivity busMode() {
        MainActivity main = launch();
        idleUntil(() -> main.mMap != null);
        shadowOf(main).clickMenuItem(R.id.action_change_service);
        return main;
    }

    /** Route 66's live buses, opened from its stops, once they are on the map. */
    private static BusLocationsActivity liveBuses() {
        // Row 2 of the route list is route 66 in the server's data.
        BusLinesActivity lines = menu(busMode(), R.id.action_bus, BusLinesActivity.class);
        tap(lines, R.id.listView, 2);
        BusRouteLineActivity stops = next(lines, BusRouteLineActivity.class);
        waitForList(stops, R.id.listView);
        BusLocationsActivity live = menu(stops, R.id.action_location, BusLocationsActivity.class);
        // Five markers: the four buses the server sends plus the user marker.
        idleUntil(() -> live.mMap != null && live.mMap.getMarkers().size() == 5);
        return live;
    }

    @Test
    public void switchingServiceChangesLabelsAndMarkers() {
        MainActivity main = busMode();
        assertEquals("BUS", main.tvService.getText().toString());
        assertEquals("Route: ? - Stop: ?", main.tvConsole.getText().toString());
        assertEquals(View.VISIBLE, main.linearLayoutRoute.getVisibility());
        // In bus mode with no route chosen, only one marker is on the map.
        assertEquals(1, main.mMap.getMarkers().size());

        shadowOf(main).clickMenuItem(R.id.action_change_service);
        assertEquals("TRAIN", main.tvService.getText().toString());
        // Switching back to train shows one marker per station plus one more.
        assertEquals(SplashScreenActivity.cta_train_stations.length + 1, main.mMap.getMarkers().size());
    }

    @Test
    public void aRouteOnTheMainMapDrawsTheStopsOfEachDirection() {
        MainActivity main = busMode();
        main.routeList.performClick();
        ListView routes = waitForList(main, R.id.listViewBusRoutes);
        assertEquals("Route 9", rowText(routes, 0, R.id.txtLine));
        shadowOf(routes).performItemClick(0);
        // Eleven markers appear once the Northbound stops of route 9 are drawn; the first marker's
        // snippet is its stop id.
        idleUntil(() -> main.mMap.getMarkers().size() == 11);
        assertEquals("Route: 9 (Northbound)  - Stop: ?", main.tvConsole.getText().toString());
        Marker first = main.mMap.getMarkers().get(0);
        assertEquals("9100", first.getSnippet());

        main.mMap.click(first);
        assertEquals("Route: 9 (Northbound)  - Stop: 9100", main.tvConsole.getText().toString());
        // The locate button moves the camera to the stop last clicked.
        main.locate.performClick();
        assertEquals(first.getPosition().latitude, main.mMap.getCameraTarget().latitude, 1e-6);

        // The direction toggle redraws with the other direction's stops, whose first stop is 9159.
        shadowOf(main).clickMenuItem(R.id.action_direction);
        idleUntil(() -> main.mMap.getMarkers().size() == 11);
        assertEquals("Route: 9 (Southbound)  - Stop: ?", main.tvConsole.getText().toString());
        assertEquals("9159", main.mMap.getMarkers().get(0).getSnippet());

        // A route with one direction keeps it when the direction is toggled.
        main.parsearJSON3("{\"bustime-response\":{\"directions\":[{\"dir\":\"Northbound\"}]}}");
        // Waits for the redraw back to Northbound before toggling, so the toggle acts on the
        // one-direction reply.
        idleUntil(() -> main.mMap.getMarkers().size() == 11 && "9100".equals(main.mMap.getMarkers().get(0).getSnippet()));
        shadowOf(main).clickMenuItem(R.id.action_direction);
        assertEquals("Route: 9 (Northbound)  - Stop: ?", main.tvConsole.getText().toString());
    }

    @Test
    public void predictionsAtAStopAndTheStepsThatAreMissing() {
        MainActivity main = busMode();
        // Each missing step has its own dialog: first the route, then the stop id.
        main.search.performClick();
        assertTrue(dialogText().contains("select a route before"));

        main.routeList.performClick();
        shadowOf(waitForList(main, R.id.listViewBusRoutes)).performItemClick(0);
        idleUntil(() -> main.mMap.getMarkers().size() == 11);
        main.search.performClick();
        assertTrue(dialogText().contains("select a stop identifier before you get the estimated arrival times"));

        main.numStop.setText("9105");
        main.search.performClick();
        ListView list = waitForList(main, R.id.listViewStop);
        assertEquals("Bus toward", rowText(list, 0, R.id.txtLine));
        assertEquals("ASHLAND & ROOSEVELT", main.tvStop.getText().toString().toUpperCase());
        assertTrue(main.tvConsole.getText().toString().startsWith("Route: 9 ("));

        // An unknown stop id shows the sorry layout with a text-message hint that contains that
        // id.
        main.numStop.setText("99999");
        main.search.performClick();
        idleUntil(() -> main.sorryLayout.getVisibility() == View.VISIBLE);
        assertTrue(main.txtTextTo.getText().toString().startsWith("Text 'CTABUS 99999'"));
    }

    @Test
    public void aRouteListsItsStopsBothWaysAndAStopItsPredictions() {
        BusLinesActivity lines = menu(busMode(), R.id.action_bus, BusLinesActivity.class);
        // The server offers four routes, and row 1 is route 22.
        assertEquals(4, waitForList(lines, R.id.listView).getCount());
        tap(lines, R.id.listView, 1);
        BusRouteLineActivity stops = next(lines, BusRouteLineActivity.class);
        ListView list = waitForList(stops, R.id.listView);
        assertEquals("Route 22: Northbound", text(stops, R.id.txtLine));
        assertEquals("ID 2200", rowText(list, 0, R.id.txtLine));
        // The alert icon is set only after the alerts reply sets the notifications flag.
        idleUntil(() -> stops.notifications);
        assertEquals(R.drawable.ic_notifications_24dp, shadowOf(BusRouteLineActivity.itemAlert.getIcon()).getCreatedFromResId());

        // A direction without stops leaves no rows of the one before.
        stops.parsearJSON("{\"bustime-response\":{\"stops\":[]}}");
        assertNull(list.getAdapter());

        shadowOf(stops).clickMenuItem(R.id.action_direction);
        // Waits by content, since the stop count alone would not tell the Southbound list from the
        // old one.
        idleUntil(() -> stops.stpnm.length > 0 && "Clark & Howard".equals(stops.stpnm[0]));
        assertEquals("Route 22: Southbound", text(stops, R.id.txtLine));

        tap(stops, R.id.listView, 0);
        RealTimeByStopAndLineActivity predictions = next(stops, RealTimeByStopAndLineActivity.class);
        ListView times = waitForList(predictions, R.id.listView);
        // Arrival times are whole minutes and may be negative.
        assertTrue(rowText(times, 0, R.id.txtTime).matches("-?\\d+ min"));
        assertEquals("Clark & Howard", text(predictions, R.id.txtDirection));
    }

    @Test
    public void liveBusesRefreshWhilePlayingAndAlertsOpenFromThere() {
        BusLocationsActivity live = liveBuses();
        List<Marker> first = live.mMap.getMarkers();
        assertEquals("User", first.get(4).getTitle());
        // Buses are drawn in different hues; marker 4 is the user.
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, first.get(1).getIcon().hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, first.get(2).getIcon().hue, 0);

        shadowOf(live).clickMenuItem(R.id.action_activate);
        assertEquals(R.drawable.ic_pause_24dp, shadowOf(BusLocationsActivity.itemActivate.getIcon()).getCreatedFromResId());
        // Markers are compared by identity, so a changed first marker proves the map was redrawn;
        // two changes prove the refresh repeats.
        idleUntil(() -> live.mMap.getMarkers().get(0) != first.get(0));
        final Marker[] seen = {live.mMap.getMarkers().get(0)};
        idleUntil(() -> live.mMap.getMarkers().get(0) != seen[0]);

        shadowOf(live).clickMenuItem(R.id.action_activate);
        assertEquals(R.drawable.ic_play_arrow_24dp, shadowOf(BusLocationsActivity.itemActivate.getIcon()).getCreatedFromResId());
        // Two settles with the same first marker prove that pause stopped the refresh.
        AppDriver.settle();
        seen[0] = live.mMap.getMarkers().get(0);
        AppDriver.settle();
        assertSame(seen[0], live.mMap.getMarkers().get(0));

        // Pause and play while a download is in flight: that download goes on, no second one starts.
        shadowOf(live).clickMenuItem(R.id.action_activate);
        // Holding downloads catches the next refresh in flight, so the pause and play that follow
        // happen while it is pending.
        hold(true);
        idleUntil(() -> held() == 1);
        shadowOf(live).clickMenuItem(R.id.action_activate);
        shadowOf(live).clickMenuItem(R.id.action_activate);
        // Still one held download means play did not start a second refresh beside the pending
        // one.
        assertEquals(1, held());
        hold(false);
        idleUntil(() -> live.mMap.getMarkers().get(0) != seen[0]);

        // Leaving the screen while playing ends the refresh.
        idleUntil(() -> live.notifications);
        // Opening alerts leaves the live screen, and the two settles show its refresh stopped.
        BusNotificationsActivity alerts = menu(live, R.id.action_alert, BusNotificationsActivity.class);
        AppDriver.settle();
        seen[0] = live.mMap.getMarkers().get(0);
        AppDriver.settle();
        assertSame(seen[0], live.mMap.getMarkers().get(0));
        tap(alerts, R.id.listView, 0);
        BusNotificationDetailsActivity details = next(alerts, BusNotificationDetailsActivity.class);
        assertEquals("Chicago (#66) Bus Stop Relocated at Western", text(details, R.id.txtHeadline));
        // The time row is hidden for this alert, whose dates form a start-to-end range.
        assertEquals(View.GONE, details.findViewById(R.id.txtTime).getVisibility());
        assertTrue(text(details, R.id.txtEventDate).matches("\\d{4}-\\d{2}-\\d{2} - \\d{4}-\\d{2}-\\d{2}"));

        // Walking back by menu through each screen ends on the main screen holding the shared ad
        // view.
        alerts = menu(details, R.id.action_back, BusNotificationsActivity.class);
        BusRouteLineActivity stops = menu(alerts, R.id.action_back, BusRouteLineActivity.class);
        BusLinesActivity lines = menu(stops, R.id.action_back, BusLinesActivity.class);
        MainActivity home = menu(lines, R.id.action_back, MainActivity.class);
        assertSame(home.findViewById(R.id.layad), SplashScreenActivity.adView.getParent());
    }

    @Test
    public void liveBusesComeEvenWhenTheMapOrTheAlertsAnswerLate() {
        BusLocationsActivity live = liveBuses();

        // An alerts reply without its alert list still leads to the buses.
        live.mMap.clear();
        live.parsearJSON2("{\"CTAAlerts\":{\"ErrorCode\":\"25\"}}");
        idleUntil(() -> live.mMap.getMarkers().size() == 5);

        // Buses that answer before the map is ready are drawn when it comes.
        hold(true);
        // Only create runs, so the map is not ready yet when the bus reply is parsed.
        ActivityController<BusLocationsActivity> early = Robolectric.buildActivity(BusLocationsActivity.class).create();
        early.get().parsearJSON("{\"bustime-response\":{\"vehicle\":[{\"vid\":\"1\",\"des\":\"Navy Pier\",\"lat\":\"41.89\",\"lon\":\"-87.61\",\"hdg\":\"90\"}]}}");
        early.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the bus from the early reply, drawn once the map became ready after resume.
        assertEquals("Navy Pier", early.get().mMap.getMarkers().get(1).getTitle());
        hold(false);
    }
}
