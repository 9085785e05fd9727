/*
 * Shows a map of train stations or bus stops and fetches live arrival predictions for a chosen
 * station or stop. It switches between train and bus mode through the static flag
 * SplashScreenActivity.serviceDefault, where true means train. In train mode the station markers
 * come from the static table SplashScreenActivity.cta_train_stations. In bus mode the user picks a
 * route, which loads the route's directions and then the stops for the first direction; each step
 * uses its own AsyncTask, whose onPostExecute passes the body to a parsearJSON method and then to
 * an initList method. Tapping a marker puts its numeric id into numStop, and the search button
 * requests predictions for that id, shown in layout1, or in a fallback panel with texting
 * instructions when the response does not parse. The parsers share localjsonString and the
 * selection fields busRoute, direction and dir, so each bus step depends on the one before it.
 */
package com.zaldemex.transitchicago;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map requested at the end of
 * onCreate; until that callback runs mMap is null, which is why the mode and direction handlers
 * test it before calling clear().
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * layout1 holds the arrival list, layout2 the route list, linearLayoutRoute the route area
     * shown only in bus mode, sorryLayout the fallback shown when a prediction response cannot be
     * parsed, and linearLayout hosts the shared ad view.
     */
    LinearLayout linearLayout, layout1, layout2, linearLayoutRoute, sorryLayout;
    GoogleMap mMap;
    ImageButton search, close, routeList, locate, close2, serviceType, clean;
    /**
     * Last downloaded response body; each parsearJSON method stores its argument here just before
     * its initList reads it.
     */
    private String localjsonString = "";

    /**
     * array holds train arrivals as rows of the staNm, destNm, arrT, trDr and rt values; array2
     * holds bus predictions as rows of rtdir, des and prdtm.
     */
    String[][] array, array2;
    /**
     * Parallel arrays indexed like the JSON array they were read from. The adapters receive these
     * rather than the row tables, and rtdd and rtclr are also read by list position when a route
     * is tapped. dir holds the direction names of the chosen route.
     */
    String[] staNm, destNm, arrT, trDr, rt, rtdd, rtnm, rtclr, des, rtdir, dir, prdtm;
    /**
     * One row per bus route: route id, name and color, rebuilt by initList2 on every route list
     * request.
     */
    String[][] cta_bus_routes;
    /**
     * One row per stop of the current route and direction: stop id, name, latitude and longitude,
     * all kept as strings. The locate button searches column 0 for the typed id. The table stays
     * null until a route's stops have loaded.
     */
    String[][] cta_bus_stops;
    TextView numStop, tvStop, txtTextTo, tvNumericIdentifier, tvService, tvConsole;

    MenuItem itemChangeService, itemChangeDirection, itemTrain, itemBus;

    /**
     * Bus selection state. busRoute is set when a route is tapped, direction is one of the dir
     * entries, and stopId comes from the tapped marker's snippet. An empty busRoute means no route
     * was chosen, which changes the dialog text, the console line and the rt parameter sent with
     * predictions.
     */
    String busRoute = "", direction = "", stopId = "";
    /**
     * Device position, read only in onCreate when a location permission is already granted and the
     * tracker has a fix; otherwise both keep their default 0.0, and any user marker drawn later
     * goes to that point.
     */
    double latitude;
    double longitude;
    GPSTracker gps;
    /**
     * Color of the chosen route, passed to the bus arrival adapter. It stays empty until a route
     * is tapped, and initList5 replaces an empty value with white.
     */
    String busLineColor = "";

    private ListView mListView;
    private ListView nListView;
    /**
     * Request code passed with the fine location permission request in onCreate.
     */
    private int MY_PERMISSION_ACCESS_FINE_LOCATION = 1;

    /**
     * Builds the screen for the mode stored in serviceDefault, reads the location, wires the
     * buttons and requests the map last, so the map callback can use every view field found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Locking the screen to portrait means rotation does not recreate the activity, so the
        // fields holding the current selection are not reset.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        linearLayout = findViewById(R.id.layad);
        // A view can have only one parent, so the ad view created by the splash screen is removed
        // from any earlier parent before it is added here; adding it while still attached would
        // throw IllegalStateException.
        if (SplashScreenActivity.adView.getParent()!=null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        layout1 = findViewById(R.id.linearLayoutStopSchedule);
        layout2 = findViewById(R.id.linearLayoutBusRoutes);

        tvNumericIdentifier = findViewById(R.id.tvNumericIdentifier);
        tvService = findViewById(R.id.tvService);
        tvConsole = findViewById(R.id.tvConsole);
        numStop = findViewById(R.id.editTextEMT);
        tvStop = findViewById(R.id.textViewStationName);
        serviceType = findViewById(R.id.serviceType);

        linearLayoutRoute= findViewById(R.id.linearLayoutRoute);
        sorryLayout = findViewById(R.id.sorry); sorryLayout.setVisibility(View.GONE);
        txtTextTo = findViewById(R.id.textto);

        // Labels and icons for the current mode. The same two blocks are repeated in the clean
        // button and in the change-service menu handler, so a change to either mode's appearance
        // has to be made in all three places.
        if (SplashScreenActivity.serviceDefault == true){
            linearLayoutRoute.setVisibility(View.GONE);
            tvNumericIdentifier.setText("Numeric station identifier");
            tvService.setText("TRAIN");tvService.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorTrain));
            tvConsole.setText("Stations");
            serviceType.setBackgroundResource(R.drawable.ic_directions_train_36dp);
        } else {
            linearLayoutRoute.setVisibility(View.VISIBLE);
            tvNumericIdentifier.setText("Numeric stop identifier");
            tvService.setText("BUS");tvService.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorBus));
            tvConsole.setText("Route: ? - Stop: ?");
            serviceType.setBackgroundResource(R.drawable.ic_directions_bus_36dp);
        }

        // The tracker is read only when fine or coarse location is already granted. Otherwise fine
        // location is requested with request code 1, and the tracker reports no location.
        gps = new GPSTracker(MainActivity.this);
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_FINE_LOCATION);

        } else {
            // When the tracker has no location, the settings alert is shown and latitude and
            // longitude stay at 0.0.
            if(gps.canGetLocation()){
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            }else{
                gps.showSettingsAlert();
            }
        }

        // Keeps the soft keyboard closed when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        search = findViewById(R.id.buttonEMT);
        // Search needs a non-empty id. Train mode sends the trimmed id as mapid to the train
        // arrivals endpoint. Bus mode sends it as stpid together with busRoute as rt, which is
        // empty when no route was chosen. Results arrive through parsearJSON or parsearJSON5.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout1.setVisibility(View.GONE);
                sorryLayout.setVisibility(View.GONE);
                if (!numStop.getText().toString().equals("")){
                    if (SplashScreenActivity.serviceDefault == true){
                        new JSONclass().execute("http://lapi.transitchicago.com/api/1.0/ttarrivals.aspx?key=YOUR_CTA_TRAIN_API_KEY&mapid="+numStop.getText().toString().trim()+"&outputType=JSON");
                    } else {
                        new JSONclass5().execute("http://www.ctabustracker.com/bustime/api/v2/getpredictions?key=YOUR_CTA_BUS_API_KEY&rt="+busRoute+"&stpid="+numStop.getText().toString().trim()+"&format=json");
                    }
                } else {
                    // The info dialog names the missing selection; in bus mode it asks for a route
                    // first when busRoute is empty, and otherwise for a stop id.
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.FullHeightDialog);
                    dialog.setContentView(R.layout.layout_info);
                    dialog.setCancelable(true);

                    TextView tv = dialog.findViewById(R.id.tvDescription);
                    if (SplashScreenActivity.serviceDefault == true){
                        tv.setText("It is necessary you select a station identifier before you get the estimated arrival times for CTA trains.");
                    } else {
                        if(busRoute.equals(""))tv.setText("It is necessary you select a route before you get the estimated arrival times for CTA buses.");
                        else tv.setText("It is necessary you select a stop identifier before you get the estimated arrival times for CTA buses.");
                    }

                    dialog.show();

                    ImageButton btnClose = dialog.findViewById(R.id.buttonClose3);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            }
        });

        clean = findViewById(R.id.buttonClean);
        // Clean hides the panels, empties the input, recentres on the stored position at zoom 16
        // and adds a user marker without clearing existing markers. It then resets the labels; in
        // bus mode it also hides the direction item, while busRoute, direction and the stop
        // markers keep their values.
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout1.setVisibility(View.GONE);
                sorryLayout.setVisibility(View.GONE);
                LatLng pos = new LatLng(latitude, longitude);
                // Relies on onMapReady having set mMap.
                mMap.addMarker(new MarkerOptions().position(pos).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(pos));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 16));
                numStop.setText("");
                layout1.setVisibility(View.GONE);
                if (SplashScreenActivity.serviceDefault == true){
                    linearLayoutRoute.setVisibility(View.GONE);
                    tvNumericIdentifier.setText("Numeric station identifier");
                    tvService.setText("TRAIN");
                    tvConsole.setText("Stations");
                    serviceType.setBackgroundResource(R.drawable.ic_directions_train_36dp);
                } else {
                    linearLayoutRoute.setVisibility(View.VISIBLE);
                    tvNumericIdentifier.setText("Numeric stop identifier");
                    tvService.setText("BUS");
                    tvConsole.setText("Route: ? - Stop: ?");
                    serviceType.setBackgroundResource(R.drawable.ic_directions_bus_36dp);
                    itemChangeDirection.setVisible(false);
                }
            }
        });

        routeList = findViewById(R.id.buttonRoute);
        // Requests the full bus route list; initList2 shows it, and its click handler starts the
        // chain that loads directions and then stops.
        routeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout1.setVisibility(View.GONE);
                sorryLayout.setVisibility(View.GONE);
                new JSONclass2().execute("http://www.ctabustracker.com/bustime/api/v2/getroutes?key=YOUR_CTA_BUS_API_KEY&format=json");
            }
        });

        locate = findViewById(R.id.buttonLocation);
        // Locate centres the map on the station or stop whose id equals the typed text exactly,
        // without trimming. If several rows match, the camera ends on the last one; if none match,
        // nothing moves.
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout1.setVisibility(View.GONE);
                sorryLayout.setVisibility(View.GONE);
                if (!numStop.getText().toString().equals("")){
                    if (SplashScreenActivity.serviceDefault == true){
                        double latitud;
                        double longitud;
                        // In the station table, column 2 is the id and columns 3 and 4 are
                        // latitude and longitude.
                        for (int i = 0; i < SplashScreenActivity.cta_train_stations.length; i++){
                            if (SplashScreenActivity.cta_train_stations[i][2].equals(numStop.getText().toString())){
                                latitud = Double.valueOf(SplashScreenActivity.cta_train_stations[i][3]);
                                longitud = Double.valueOf(SplashScreenActivity.cta_train_stations[i][4]);
                                LatLng point = new LatLng(latitud, longitud);
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
                            }
                        }


                    } else {
                        double latitud;
                        double longitud;
                        // cta_bus_stops stays null until a route's stops have loaded, so in bus
                        // mode without a chosen route this does nothing.
                        if (cta_bus_stops != null && cta_bus_stops.length > 0){
                            for (int i = 0; i < cta_bus_stops.length; i++){
                                if (cta_bus_stops[i][0].equals(numStop.getText().toString())){
                                    latitud = Double.valueOf(cta_bus_stops[i][2]);
                                    longitud = Double.valueOf(cta_bus_stops[i][3]);
                                    LatLng point = new LatLng(latitud, longitud);
                                    mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
                                }
                            }
                        }
                    }
                } else {
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.FullHeightDialog);
                    dialog.setContentView(R.layout.layout_info);
                    dialog.setCancelable(true);

                    TextView tv = dialog.findViewById(R.id.tvDescription);
                    if (SplashScreenActivity.serviceDefault == true){
                        tv.setText("It is necessary you select a station identifier before you get the corresponding location.");
                    } else {
                        tv.setText("It is necessary you select a stop identifier before you get the corresponding location.");

                    }

                    dialog.show();

                    ImageButton btnClose = dialog.findViewById(R.id.buttonClose3);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
            }
        });

        close = findViewById(R.id.buttonClose);
        // Hides only the arrival panel; the selection and the markers stay.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout1.setVisibility(View.GONE);
            }
        });

        close2 = findViewById(R.id.buttonClose2);
        // Hides only the route list; any route already chosen stays selected.
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout2.setVisibility(View.GONE);
            }
        });



        // The map is requested last; onMapReady receives it asynchronously and stores it in mMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.idfragment);
        mapFragment.getMapAsync(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_alert).setVisible(false);

        itemChangeService = menu.findItem(R.id.action_change_service);
        itemChangeService.setVisible(true);

        if (SplashScreenActivity.serviceDefault == true){itemChangeService.setIcon(R.drawable.ic_redo_black_24dp);}
        else {itemChangeService.setIcon(R.drawable.ic_undo_black_24dp);}

        itemChangeDirection = menu.findItem(R.id.action_direction);
        itemChangeDirection.setVisible(false);

        menu.findItem(R.id.action_back).setVisible(false);

        itemBus = menu.findItem(R.id.action_bus);
        itemTrain = menu.findItem(R.id.action_train);

        if (SplashScreenActivity.serviceDefault == true){itemBus.setVisible(false); itemTrain.setVisible(true);}
        else {itemBus.setVisible(true); itemTrain.setVisible(false);}

        menu.findItem(R.id.action_settings).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.action_change_service) {

            // Train to bus: flips the shared flag, swaps labels and icons, and empties the input
            // and the map. Bus stop markers appear only after a route is chosen.
            if (SplashScreenActivity.serviceDefault == true){
                SplashScreenActivity.serviceDefault = false;
                itemBus.setVisible(true); itemTrain.setVisible(false);
                linearLayoutRoute.setVisibility(View.VISIBLE);
                tvNumericIdentifier.setText("Numeric stop identifier");
                tvService.setText("BUS"); tvService.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorBus));
                tvConsole.setText("Route: ? - Stop: ?");
                serviceType.setBackgroundResource(R.drawable.ic_directions_bus_36dp);
                layout1.setVisibility(View.GONE); layout2.setVisibility(View.GONE);
                itemChangeService.setIcon(R.drawable.ic_undo_black_24dp); numStop.setText("");
                if (mMap != null) {mMap.clear();}
            } else {
                // Bus to train: flips the flag, hides the direction item and redraws every station
                // marker from the static table, skipping rows whose coordinates do not parse. The
                // bus fields busRoute, direction and cta_bus_stops keep their values.
                SplashScreenActivity.serviceDefault = true;
                itemBus.setVisible(false); itemTrain.setVisible(true);
                linearLayoutRoute.setVisibility(View.GONE);
                tvNumericIdentifier.setText("Numeric station identifier");
                tvService.setText("TRAIN"); tvService.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorTrain));
                tvConsole.setText("Stations");
                serviceType.setBackgroundResource(R.drawable.ic_directions_train_36dp);
                itemChangeDirection.setVisible(false);
                layout1.setVisibility(View.GONE); layout2.setVisibility(View.GONE);
                itemChangeService.setIcon(R.drawable.ic_redo_black_24dp); numStop.setText("");
                if (mMap != null) {mMap.clear();}
                double latitud;
                double longitud;

                if (SplashScreenActivity.cta_train_stations.length > 0){
                    for (int i = 0; i < SplashScreenActivity.cta_train_stations.length; i++){
                        try {
                            latitud = Double.valueOf(SplashScreenActivity.cta_train_stations[i][3]);
                            longitud = Double.valueOf(SplashScreenActivity.cta_train_stations[i][4]);
                            LatLng pos = new LatLng(latitud, longitud);
                            MarkerOptions marker = new MarkerOptions().position(pos).title(SplashScreenActivity.cta_train_stations[i][1]).snippet(SplashScreenActivity.cta_train_stations[i][2]);
                            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                            mMap.addMarker(marker);
                        } catch(NumberFormatException nfe) { }
                    }
                }

            }

            sorryLayout.setVisibility(View.GONE);
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);

            // In both directions of the switch the map was just cleared, so the user marker is
            // added again at the position read in onCreate.
            if (gps.canGetLocation()) {
                LatLng posu = new LatLng(latitude, longitude);
                mMap.addMarker(new MarkerOptions().position(posu).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
            } else { gps.showSettingsAlert(); }

            return true;
        }

        if (id == R.id.action_train) {

            // Removes the ad view from this layout before leaving, so it no longer has a parent
            // here.
            linearLayout.removeAllViews();
            // itemTrain is visible only in train mode and itemBus only in bus mode, so each opens
            // the lines screen for the current mode and finishes this one.
            startActivity(new Intent(getApplicationContext(), TrainLinesActivity.class));
            finish();
            return true;

        }

        if (id == R.id.action_bus) {
            linearLayout.removeAllViews();
            startActivity(new Intent(getApplicationContext(), BusLinesActivity.class));
            finish();
            return true;
        }

        // The direction item is made visible only by initList3, after dir has been assigned, and
        // is hidden by the clean button in bus mode and by the switch to train, so dir is non-null
        // whenever this runs in bus mode.
        if (id == R.id.action_direction) {
            numStop.setText("");
            sorryLayout.setVisibility(View.GONE);
            layout1.setVisibility(View.GONE); layout2.setVisibility(View.GONE); if (mMap != null){mMap.clear();}
            if (SplashScreenActivity.serviceDefault == false){
                // Toggles between the first two entries of dir. Any current value other than
                // dir[0], or a route with one direction, switches back to dir[0]. Each switch
                // clears the map and reloads the stops for the new direction.
                if (direction.equals(dir[0]) && dir.length > 1){
                    direction = dir[1];
                    tvConsole.setText("Route: "+busRoute+" ("+direction+")  - Stop: ?");
                    new JSONclass4().execute("http://www.ctabustracker.com/bustime/api/v2/getstops?key=YOUR_CTA_BUS_API_KEY&rt="+busRoute+"&dir="+direction+"&format=json");
                } else {
                    direction = dir[0];
                    tvConsole.setText("Route: "+busRoute+" ("+direction+")  - Stop: ?");
                    new JSONclass4().execute("http://www.ctabustracker.com/bustime/api/v2/getstops?key=YOUR_CTA_BUS_API_KEY&rt="+busRoute+"&dir="+direction+"&format=json");
                }
                // This user marker is drawn at once, but initList4 clears the map again when the
                // new stops arrive and then adds its own user marker.
                if (gps.canGetLocation()) {
                    LatLng posu = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(posu).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
                } else { gps.showSettingsAlert(); }
            }

            return true;
        }


        // The up button is disabled in onCreate, so this branch only consumes the event.
        if (id == android.R.id.home) {
            return true;
        }

        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        double latitud;
        double longitud;

        if (SplashScreenActivity.serviceDefault == true){
            if (SplashScreenActivity.cta_train_stations.length > 0){
                for (int i = 0; i < SplashScreenActivity.cta_train_stations.length; i++){
                    try {
                        latitud = Double.valueOf(SplashScreenActivity.cta_train_stations[i][3]);
                        longitud = Double.valueOf(SplashScreenActivity.cta_train_stations[i][4]);
                        LatLng pos = new LatLng(latitud, longitud);
                        MarkerOptions marker = new MarkerOptions().position(pos).title(SplashScreenActivity.cta_train_stations[i][1]).snippet(SplashScreenActivity.cta_train_stations[i][2]);
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                        mMap.addMarker(marker);
                    } catch(NumberFormatException nfe) { }
                }
            }
        }

        if (gps.canGetLocation()) {
            LatLng posu = new LatLng(latitude, longitude);
            mMap.addMarker(new MarkerOptions().position(posu).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

            mMap.moveCamera(CameraUpdateFactory.newLatLng(posu));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posu, 16));
        } else { gps.showSettingsAlert(); }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // only markers whose snippet is a numeric id are stations or stops
                    Integer.valueOf(marker.getSnippet());
                    // The user marker has no snippet, and Integer.valueOf(null) throws
                    // NumberFormatException, so a tap on it goes straight to the catch and changes
                    // nothing.
                    numStop.setText("");
                    if (!marker.getTitle().equals("User")){
                        // Upper-cases the title and keeps the text before the first "(": for
                        // example "Main (North)" becomes "MAIN ", trailing space included.
                        String sta = marker.getTitle().toUpperCase().split("\\(", 2)[0];
                        numStop.setText(marker.getSnippet());
                        tvStop.setText(sta);
                        stopId = marker.getSnippet();

                        if (SplashScreenActivity.serviceDefault == false){
                            tvConsole.setText("Route: "+busRoute+" ("+direction+")  - Stop: "+stopId);
                        }

                        layout1.setVisibility(View.GONE);
                    }
                } catch(NumberFormatException nfe) {}
                // Returning false lets the map run its default marker behaviour, showing the info
                // window and centring on the marker.
                return false;
            }
        });

    }

    /**
     * A null argument means the download failed; HttpURLConnection also throws IOException for an
     * HTTP error status, so only the connection toast is shown. Otherwise the body is stored and
     * parsed by initList. parsearJSON2 to parsearJSON5 follow the same pattern.
     */
    public void parsearJSON(String jsonTxt) {
        if (jsonTxt!=null) {
            localjsonString = jsonTxt;
            initList();
        }else{
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Reads ctatt.eta and turns each entry into one arrival in the parallel arrays. A missing
     * object or array, like any other JSONException, shows the fallback panel instead of a list.
     * An empty eta array leaves layout1 hidden, so nothing appears.
     */
    private void initList(){
        JSONObject res;
        try {
            res = new JSONObject(localjsonString).getJSONObject("ctatt");

            if(res != null){
                JSONArray responseArry = res.getJSONArray("eta");

                array = new String[responseArry.length()][5];
                staNm = new String[responseArry.length()];
                destNm= new String[responseArry.length()];
                arrT= new String[responseArry.length()];
                trDr= new String[responseArry.length()];
                rt= new String[responseArry.length()];

                for(int i=0; i<responseArry.length(); i++){
                    JSONObject pagObject = responseArry.getJSONObject(i);
                    if(pagObject != null){
                        staNm[i]= pagObject.optString("staNm");
                        destNm[i]= pagObject.optString("destNm");
                        // Keeps the first five characters after the first "T": a value ending in
                        // "T14:05:30" gives "14:05". This relies on arrT containing a "T" followed
                        // by at least five characters.
                        arrT[i]= pagObject.optString("arrT").split("T")[1].substring(0, 5);
                        trDr[i]= pagObject.optString("trDr");
                        rt[i] = pagObject.optString("rt");

                        array[i][0]= staNm[i];
                        array[i][1]= destNm[i];
                        array[i][2]= arrT[i];
                        array[i][3]= trDr[i];
                        array[i][4]= rt[i];
                    }
                }
                if(array.length>0){

                    layout1.setVisibility(View.VISIBLE);

                    mListView = findViewById(R.id.listViewStop);
                    // TimeAdapter receives the five parallel arrays in the order station,
                    // destination, time, trDr, route.
                    TimeAdapter adapter = new TimeAdapter(MainActivity.this, staNm, destNm, arrT, trDr, rt);
                    mListView.setAdapter(adapter);

                }


            }

        } catch (JSONException e) {

            // The fallback text includes the typed station id exactly as entered.
            txtTextTo.setText("Text 'CTATRAIN "+numStop.getText().toString()+"' to 41411 for estimated arrivals. Message and data rates may apply. Check with your mobile carrier first.");
            sorryLayout.setVisibility(View.VISIBLE);

        }
    }

    public void parsearJSON2(String jsonTxt) {
        if (jsonTxt!=null) {
            localjsonString = jsonTxt;
            initList2();
        }else{
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads bustime-response.routes into cta_bus_routes and the parallel rtdd, rtnm and rtclr
     * arrays, then shows the route list. The direction item is hidden until the directions for the
     * next chosen route load. Parse errors only show the exception text in a toast.
     */
    private void initList2(){
        JSONObject res;
        try {
            res = new JSONObject(localjsonString).getJSONObject("bustime-response");

            if(res != null){
                JSONArray responseArry = res.getJSONArray("routes");

                cta_bus_routes = new String[responseArry.length()][3];
                rtdd = new String[responseArry.length()];
                rtnm = new String[responseArry.length()];
                rtclr= new String[responseArry.length()];

                for(int i=0; i<responseArry.length(); i++){
                    JSONObject pagObject = responseArry.getJSONObject(i);
                    if(pagObject != null){
                        rtdd[i] = pagObject.optString("rt");
                        rtnm[i] = pagObject.optString("rtnm");
                        rtclr[i] = pagObject.optString("rtclr");

                        cta_bus_routes[i][0] = rtdd[i];
                        cta_bus_routes[i][1] = rtnm[i];
                        cta_bus_routes[i][2] = rtclr[i];

                    }
                }

                if(cta_bus_routes.length>0){

                    layout2.setVisibility(View.VISIBLE);

                    nListView = findViewById(R.id.listViewBusRoutes);
                    BusLinesAdapter adapter2 = new BusLinesAdapter(MainActivity.this, rtdd, rtnm, rtclr);
                    nListView.setAdapter(adapter2);

                    itemChangeDirection.setVisible(false);

                    nListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The click position indexes the same arrays given to the adapter, so
                            // rtdd and rtclr match the row the user tapped.
                            busLineColor = rtclr[position];   busRoute = rtdd[position];
                            numStop.setText("");
                            tvConsole.setText("Route: "+busRoute+" - Stop: ?");
                            layout2.setVisibility(View.GONE);

                            // Requests the directions for the chosen route; initList3 then picks
                            // the first direction and loads its stops.
                            new JSONclass3().execute("http://www.ctabustracker.com/bustime/api/v2/getdirections?key=YOUR_CTA_BUS_API_KEY&rt="+busRoute+"&format=json");

                        }
                    });
                }
            }

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void parsearJSON3(String jsonTxt) {
        if (jsonTxt!=null) {
            localjsonString = jsonTxt;
            initList3();
        }else{
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fills dir from bustime-response.directions, shows the direction toggle, makes dir[0] the
     * current direction and requests that direction's stops. It expects at least one direction in
     * the response.
     */
    private void initList3(){
        JSONObject res;
        try {
            res = new JSONObject(localjsonString).getJSONObject("bustime-response");

            if(res != null){
                JSONArray responseArry = res.getJSONArray("directions");

                dir = new String[responseArry.length()];

                for(int i=0; i<responseArry.length(); i++){
                    JSONObject pagObject = responseArry.getJSONObject(i);
                    if(pagObject != null){
                        dir[i] = pagObject.optString("dir");
                    }
                }
                itemChangeDirection.setVisible(true);

                // The first entry is the default; the menu toggle then switches between dir[0] and
                // dir[1].
                direction = dir[0];
                tvConsole.setText("Route: "+busRoute+" ("+direction+")  - Stop: ?");
                new JSONclass4().execute("http://www.ctabustracker.com/bustime/api/v2/getstops?key=YOUR_CTA_BUS_API_KEY&rt="+busRoute+"&dir="+direction+"&format=json");
            }

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void parsearJSON4(String jsonTxt) {
        if (jsonTxt!=null) {
            localjsonString = jsonTxt;
            initList4();
        }else{
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Rebuilds cta_bus_stops from bustime-response.stops and adds one azure marker per stop, with
     * the stop name as title and stpid as snippet, so a tap selects it. Rows whose coordinates do
     * not parse keep their table entry but get no marker. The user marker is added after the loop.
     */
    private void initList4(){
        JSONObject res;
        try {
            res = new JSONObject(localjsonString).getJSONObject("bustime-response");

            if(res != null){
                JSONArray responseArry = res.getJSONArray("stops");

                cta_bus_stops = new String[responseArry.length()][4];

                // Clearing before the loop removes the previous direction's stops and the user
                // marker, which is why the user marker is added again below.
                if (mMap != null) {mMap.clear();}

                for(int i=0; i<responseArry.length(); i++){
                    JSONObject pagObject = responseArry.getJSONObject(i);
                    if(pagObject != null){
                        cta_bus_stops[i][0] = pagObject.optString("stpid");
                        cta_bus_stops[i][1] = pagObject.optString("stpnm");
                        cta_bus_stops[i][2] = pagObject.optString("lat");
                        cta_bus_stops[i][3] = pagObject.optString("lon");

                        double latitud;
                        double longitud;

                        try {

                            latitud = Double.valueOf(cta_bus_stops[i][2]);
                            longitud = Double.valueOf(cta_bus_stops[i][3]);

                            LatLng pos = new LatLng(latitud, longitud);
                            MarkerOptions marker = new MarkerOptions().position(pos).title(cta_bus_stops[i][1]).snippet(cta_bus_stops[i][0]);
                            marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                            mMap.addMarker(marker);

                        } catch(NumberFormatException nfe) { }

                    }
                }

                if (gps.canGetLocation()) {
                    LatLng posu = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(posu).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));

                } else { gps.showSettingsAlert(); }
            }

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the URL in datos[0] on a background thread and joins the body lines without their
     * line breaks; line breaks between JSON tokens carry no meaning, so the joined text still
     * parses. A MalformedURLException or IOException makes it return null. onPostExecute runs on
     * the main thread and passes the result, possibly null, to parsearJSON.
     */
    public class JSONclass extends  AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader br =null;
            try {
                url = new URL(datos[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();

                // getInputStream throws IOException when the server answers with an HTTP error
                // status, so those responses also end as null.
                InputStream is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String linea =null;
                StringBuffer buffer = new StringBuffer();
                while((linea = br.readLine())!=null){
                    buffer.append(linea);
                }
                // parsearJSON stores the returned body again on the main thread, and initList
                // reads the field after that store.
                localjsonString=buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                // The finally block runs on the success path too, after the return value has been
                // built, so the connection and reader are released in every case.
                if(conn!=null) conn.disconnect();
                if(br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            parsearJSON(s);

        }

    }

    /**
     * Same download as JSONclass, used for the route list; the result goes to parsearJSON2.
     */
    public class JSONclass2 extends  AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader br =null;
            try {
                url = new URL(datos[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();

                InputStream is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String linea =null;
                StringBuffer buffer = new StringBuffer();
                while((linea = br.readLine())!=null){
                    buffer.append(linea);
                }
                localjsonString=buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(conn!=null) conn.disconnect();
                if(br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            parsearJSON2(s);

        }

    }

    /**
     * Same download, used for a route's directions; the result goes to parsearJSON3.
     */
    public class JSONclass3 extends  AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader br =null;
            try {
                url = new URL(datos[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();

                InputStream is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String linea =null;
                StringBuffer buffer = new StringBuffer();
                while((linea = br.readLine())!=null){
                    buffer.append(linea);
                }
                localjsonString=buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(conn!=null) conn.disconnect();
                if(br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            parsearJSON3(s);

        }

    }

    /**
     * Same download, used for the stops of one route and direction; it is started both after
     * directions load and on each direction toggle, and the result goes to parsearJSON4.
     */
    public class JSONclass4 extends  AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader br =null;
            try {
                url = new URL(datos[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();

                InputStream is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String linea =null;
                StringBuffer buffer = new StringBuffer();
                while((linea = br.readLine())!=null){
                    buffer.append(linea);
                }
                localjsonString=buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(conn!=null) conn.disconnect();
                if(br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            parsearJSON4(s);

        }

    }

    /**
     * Same download, used for bus predictions at a stop; the result goes to parsearJSON5.
     */
    public class JSONclass5 extends  AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... datos) {
            HttpURLConnection conn = null;
            URL url = null;
            BufferedReader br =null;
            try {
                url = new URL(datos[0]);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();

                InputStream is = conn.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                String linea =null;
                StringBuffer buffer = new StringBuffer();
                while((linea = br.readLine())!=null){
                    buffer.append(linea);
                }
                localjsonString=buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(conn!=null) conn.disconnect();
                if(br!=null)
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            parsearJSON5(s);

        }

    }

    /**
     * Like parsearJSON: null shows the connection toast, and any other body is stored and parsed
     * by initList5.
     */
    public void parsearJSON5(String jsonTxt) {
        if (jsonTxt!=null) {
            localjsonString = jsonTxt;
            initList5();
        }else{
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads bustime-response.prd, where each prediction supplies a direction, a destination and a
     * time. The stop name and the console line are rewritten for every entry, so they end up
     * showing the last prediction's values. A response without prd raises JSONException and shows
     * the fallback panel.
     */
    private void initList5(){
        JSONObject res;
        try {
            res = new JSONObject(localjsonString).getJSONObject("bustime-response");

            if(res != null){
                JSONArray responseArry = res.getJSONArray("prd");

                array2 = new String[responseArry.length()][3];
                rtdir = new String[responseArry.length()];
                des = new String[responseArry.length()];
                prdtm= new String[responseArry.length()];

                for(int i=0; i<responseArry.length(); i++){
                    JSONObject pagObject = responseArry.getJSONObject(i);
                    if(pagObject != null){
                        rtdir[i]= pagObject.optString("rtdir");
                        des[i]= pagObject.optString("des");
                        // Keeps the second space-separated token: a value of the form "date 14:05"
                        // gives "14:05". This relies on a space separating the date from the time.
                        prdtm[i]= pagObject.optString("prdtm").split(" ")[1];
                        tvStop.setText(pagObject.optString("stpnm"));

                        // When a stop id was typed without choosing a route, busRoute is empty and
                        // the console shows "?" for the route.
                        if (busRoute.equals("")){
                            tvConsole.setText("Route: ? - Stop: "+numStop.getText().toString().trim());
                        } else {
                            tvConsole.setText("Route: "+busRoute+" ("+rtdir[i]+") - Stop: "+numStop.getText().toString().trim());
                        }

                        array2[i][0]= rtdir[i];
                        array2[i][1]= des[i];
                        array2[i][2]= prdtm[i];
                    }
                }
                if(array2.length>0){

                    layout1.setVisibility(View.VISIBLE);

                    // With no route chosen there is no route color, so white is passed to the
                    // adapter.
                    if (busLineColor.equals("")) {busLineColor = "#FFFFFF";}

                    mListView = findViewById(R.id.listViewStop);
                    TimeBusLineAdapter adapter3 = new TimeBusLineAdapter(MainActivity.this, rtdir, des, prdtm, busLineColor);
                    mListView.setAdapter(adapter3);

                }
            }

        } catch (JSONException e) {
            // The fallback text includes the typed stop id exactly as entered.
            txtTextTo.setText("Text 'CTABUS "+numStop.getText().toString()+"' to 41411 for estimated arrivals. Message and data rates may apply. Check with your mobile carrier first.");
            sorryLayout.setVisibility(View.VISIBLE);
        }
    }

}
