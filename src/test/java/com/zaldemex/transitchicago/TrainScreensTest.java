package com.zaldemex.transitchicago;

import static com.zaldemex.transitchicago.AppDriver.dialogText;
import static com.zaldemex.transitchicago.AppDriver.idleUntil;
import static com.zaldemex.transitchicago.AppDriver.launch;
import static com.zaldemex.transitchicago.AppDriver.menu;
import static com.zaldemex.transitchicago.AppDriver.next;
import static com.zaldemex.transitchicago.AppDriver.rowText;
import static com.zaldemex.transitchicago.AppDriver.tap;
import static com.zaldemex.transitchicago.AppDriver.text;
import static com.zaldemex.transitchicago.AppDriver.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainScreensTest {

    @Before
    public void setUp() {
        AppDriver.prepare(true);
    }

    private static Marker marker(MainActivity main, String snippet) {
        for (Marker m : main.mMap.getMarkers()) {
            if (snippet.equals(m.getSnippet())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + snippet);
    }

    private static int image(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsEveryStationAndTheUserOnTheMap() {
        MainActivity main = launch();
        idleUntil(() -> main.mMap != null);

        assertEquals(191, SplashScreenActivity.fichero.length);
        List<Marker> markers = main.mMap.getMarkers();
        assertEquals(SplashScreenActivity.cta_train_stations.length + 1, markers.size());
        assertEquals("User", markers.get(markers.size() - 1).getTitle());
        assertEquals(41.8781, main.mMap.getCameraTarget().latitude, 1e-6);
        assertEquals("TRAIN", main.tvService.getText().toString());

        main.mMap.click(marker(main, "40380"));
        assertEquals("40380", main.numStop.getText().toString());
        assertEquals("CLARK/LAKE ", main.tvStop.getText().toString());
    }

    @Test
    public void searchingAStationListsItsArrivalsAndUnknownOrEmptyIdsSayWhy() {
        MainActivity main = launch();
        main.numStop.setText("40380");
        main.search.performClick();
        ListView list = waitForList(main, R.id.listViewStop);
        assertEquals(View.VISIBLE, main.layout1.getVisibility());
        assertTrue(rowText(list, 0, R.id.txtLine).endsWith("Line train toward"));
        assertTrue(rowText(list, 0, R.id.txtTime).matches("-?\\d+ min"));

        main.numStop.setText("12345");
        main.search.performClick();
        idleUntil(() -> main.sorryLayout.getVisibility() == View.VISIBLE);
        assertTrue(main.txtTextTo.getText().toString().startsWith("Text 'CTATRAIN 12345'"));

        main.numStop.setText("");
        main.search.performClick();
        assertTrue(dialogText().contains("select a station identifier before you get the estimated arrival times"));
    }

    @Test
    public void locateMovesToTheStationAndCleanReturnsToTheUser() {
        MainActivity main = launch();
        idleUntil(() -> main.mMap != null);
        main.numStop.setText("40900");
        main.locate.performClick();
        assertEquals(42.019063, main.mMap.getCameraTarget().latitude, 1e-6);
        assertEquals(16, main.mMap.getCameraZoom(), 0);

        int before = main.mMap.getMarkers().size();
        main.clean.performClick();
        assertEquals(41.8781, main.mMap.getCameraTarget().latitude, 1e-6);
        assertEquals(before + 1, main.mMap.getMarkers().size());
        assertEquals("", main.numStop.getText().toString());

        main.locate.performClick();
        assertTrue(dialogText().contains("select a station identifier before you get the corresponding location"));
    }

    @Test
    public void aLineListsItsStationsAndAStationItsArrivalsOfThatLine() {
        TrainLinesActivity lines = menu(launch(), R.id.action_train, TrainLinesActivity.class);
        ListView lineList = waitForList(lines, R.id.listView);
        assertEquals(8, lineList.getCount());
        assertEquals("Yellow Line", rowText(lineList, 7, R.id.txtLine));

        tap(lines, R.id.listView, 0);
        RouteLineActivity route = next(lines, RouteLineActivity.class);
        ListView stations = waitForList(route, R.id.listView);
        assertEquals(33, stations.getCount());
        assertEquals("Howard", rowText(stations, 0, R.id.txtStation));
        View howard = stations.getAdapter().getView(0, null, stations);
        assertEquals(View.VISIBLE, howard.findViewById(R.id.linePurple).getVisibility());
        assertEquals(View.GONE, howard.findViewById(R.id.lineBlue).getVisibility());
        assertEquals(R.drawable.red_01_2, image(howard));
        assertEquals(R.drawable.red_02, image(stations.getAdapter().getView(1, null, stations)));
        assertEquals(R.drawable.red_03, image(stations.getAdapter().getView(32, null, stations)));

        tap(route, R.id.listView, 0);
        RealTimeByStationAndLineActivity arrivals = next(route, RealTimeByStationAndLineActivity.class);
        ListView times = waitForList(arrivals, R.id.listView);
        for (int i = 0; i < times.getCount(); i++) {
            assertEquals("Red", arrivals.rt[i]);
        }
        assertEquals("Howard Station", text(arrivals, R.id.txtDirection));
        assertEquals(View.VISIBLE, arrivals.findViewById(R.id.linePurple).getVisibility());
        assertFalse(arrivals.findViewById(R.id.sorry).getVisibility() == View.VISIBLE);
    }

    @Test
    public void alertsOfALineOpenFromItsStationsAndBackLeadsHome() {
        TrainLinesActivity lines = menu(launch(), R.id.action_train, TrainLinesActivity.class);
        tap(lines, R.id.listView, 1);
        RouteLineActivity blue = next(lines, RouteLineActivity.class);
        AppDriver.settle();
        shadowOf(blue).clickMenuItem(R.id.action_alert);
        assertEquals(null, shadowOf(blue).peekNextStartedActivity());
        lines = menu(blue, R.id.action_back, TrainLinesActivity.class);

        tap(lines, R.id.listView, 0);
        RouteLineActivity red = next(lines, RouteLineActivity.class);
        idleUntil(() -> red.notifications);
        assertEquals(R.drawable.ic_notifications_24dp, shadowOf(RouteLineActivity.itemAlert.getIcon()).getCreatedFromResId());
        NotificationsActivity alerts = menu(red, R.id.action_alert, NotificationsActivity.class);
        ListView list = waitForList(alerts, R.id.listView);
        assertEquals(2, list.getCount());
        tap(alerts, R.id.listView, 1);
        NotificationDetailsActivity details = next(alerts, NotificationDetailsActivity.class);
        assertEquals("Elevator at Jackson Temporarily Out-of-Service", text(details, R.id.txtHeadline));
        assertTrue(text(details, R.id.txtFullDescription).startsWith("The elevator between"));
        assertEquals("06:30:00", text(details, R.id.txtEventTime));
        assertSame(details.findViewById(R.id.layad), SplashScreenActivity.adView.getParent());

        alerts = menu(details, R.id.action_back, NotificationsActivity.class);
        RouteLineActivity back = menu(alerts, R.id.action_back, RouteLineActivity.class);
        MainActivity home = menu(back, android.R.id.home, MainActivity.class);
        assertSame(home.findViewById(R.id.layad), SplashScreenActivity.adView.getParent());
    }
}
