/*
 * Shows the stops of one bus route in one direction and lets the user pick a stop, switch
 * direction, or move to other screens. Route data comes from the static
 * BusLinesActivity.lineselected array: index 0 is the route id, 1 the text for txtDirection, 2 the
 * route colour, and 3 and 4 the two direction names. onCreate starts JSONclass to download the
 * stops, and its result passes through parsearJSON into initList. initList fills parallel arrays,
 * builds the list and then starts JSONclass2 for alerts, whose result reaches initList2 through
 * parsearJSON2. Both downloads and both parsers share localjsonString, and the single ad view held
 * by SplashScreenActivity is moved into this screen's banner layout.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class BusRouteLineActivity extends AppCompatActivity {

    /**
     * Raw text of the latest download, written by both background tasks and both parse methods, so
     * each parser reads it right after it has been set.
     */
    private String localjsonString = "";
    /**
     * Parallel arrays filled by initList: index i of stpid, stpnm, lat and lon all describe the
     * same stop, and that index equals the row position in the list.
     */
    String[] stpid;
    String[] stpnm;
    String[] lat;
    String[] lon;
    /**
     * One row per stop with columns id, name, latitude and longitude, in the same order as the
     * parallel arrays; initList uses its length to decide whether any stops came back.
     */
    String[][] array;
    ProgressBar loading;
    ListView listView;
    LinearLayout linearLayout;
    public TextView txtLine;
    /**
     * Replaced with a new four-element array on each stop tap; being static, the value stays after
     * this activity finishes.
     */
    public static String[] lineandstopselected = new String[0]; // array with the info of the line and stop selected
    /**
     * Captured in onCreateOptionsMenu so that initList2 can swap its icon once alerts arrive.
     */
    public static MenuItem itemAlert;
    /**
     * Set to true only when the alerts feed lists at least one alert, and nothing here sets it
     * back to false; the alert menu item navigates only while it is true.
     */
    public boolean notifications= false;
    /**
     * true means the stops for lineselected[3] are shown, false means those for lineselected[4].
     */
    public boolean direction = true; // switch between the route's two directions

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_line);

        // Adjust header
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Banner
        linearLayout = findViewById(R.id.layad);
        // Detach the ad from any previous parent
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup) SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        // A View can have only one parent and addView throws if it still has one, so the shared ad
        // must be detached from its old layout first, as done above.
        linearLayout.addView(SplashScreenActivity.adView);

        // Set icons and labels
        ImageButton serviceType = findViewById(R.id.serviceType);
        serviceType.setBackgroundResource(R.drawable.ic_directions_bus_36dp);

        // Color the line info header
        LinearLayout line = findViewById(R.id.lineinfo);
        // Color.parseColor throws IllegalArgumentException if lineselected[2] is not a colour
        // string such as #RRGGBB.
        line.setBackgroundColor(Color.parseColor(BusLinesActivity.lineselected[2]));

        // Assign the route id and name
        txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);
        txtLine.setText("Route " + BusLinesActivity.lineselected[0] + ": " + BusLinesActivity.lineselected[3]);
        txtDirection.setText(BusLinesActivity.lineselected[1]);

        // Set loading bar color
        loading = findViewById(R.id.loading);
        // The same route colour tints the indeterminate loading spinner.
        loading.getIndeterminateDrawable().setColorFilter(Color.parseColor(BusLinesActivity.lineselected[2]), PorterDuff.Mode.SRC_IN);

        // Load the stops for the first direction
        // The first load uses direction [3], which matches direction == true.
        new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getstops?key=YOUR_API_KEY&rt=" + BusLinesActivity.lineselected[0] + "&dir=" + BusLinesActivity.lineselected[3] + "&format=json");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the shared main menu and shows only the items this screen handles; the alert item
        // is kept in itemAlert so the alerts download can change its icon later.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_back).setVisible(true);
        menu.findItem(R.id.action_location).setVisible(true);
        itemAlert = menu.findItem(R.id.action_alert).setVisible(true);
        menu.findItem(R.id.action_direction).setVisible(true);
        menu.findItem(R.id.action_bus).setVisible(false);
        menu.findItem(R.id.action_train).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The location, back and home cases clear the banner layout so the shared ad view is free
        // for the next screen, then start the target and finish this one. true marks an item as
        // handled; unknown ids return false so the framework can deal with them.
        switch (item.getItemId()) {
            case R.id.action_alert:
                // Without alerts the tap is consumed and nothing happens.
                if( notifications) {
                    startActivity(new Intent(getApplicationContext(), BusNotificationsActivity.class));
                    this.finish();
                }
                return true;
            case R.id.action_location:
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), BusLocationsActivity.class));
                this.finish();
                return true;
            case R.id.action_back:
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), BusLinesActivity.class));
                this.finish();
                return true;
            case R.id.action_direction:
                // Toggle: while the first direction (lineselected[3]) is showing, load the second
                // ([4]), and the reverse otherwise. The header and the request use the same index
                // so they stay in step, and the spinner shows again until initList or the error
                // path hides it.
                if( direction ) {
                    direction = false;
                    txtLine.setText("Route " + BusLinesActivity.lineselected[0] + ": " + BusLinesActivity.lineselected[4]);
                    loading.setVisibility(View.VISIBLE);
                    new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getstops?key=YOUR_API_KEY&rt=" + BusLinesActivity.lineselected[0] + "&dir=" + BusLinesActivity.lineselected[4] + "&format=json");
                } else {
                    direction = true;
                    txtLine.setText("Route " + BusLinesActivity.lineselected[0] + ": " + BusLinesActivity.lineselected[3]);
                    loading.setVisibility(View.VISIBLE);
                    new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getstops?key=YOUR_API_KEY&rt=" + BusLinesActivity.lineselected[0] + "&dir=" + BusLinesActivity.lineselected[3] + "&format=json");
                }
                return true;
            case android.R.id.home:
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                this.finish();
                return true;
            // These items are hidden on this screen; a click is consumed without action.
            case R.id.action_train:
                return true;
            case R.id.action_settings:
                return true;
            default:
                return false;
        }
    }

    // Parse the JSON data, this has the stop id, stop name, latitude and longitude
    public void parsearJSON(String jsonString ){

        // A null result means the download failed in doInBackground and is reported as a
        // connectivity error; otherwise the text is stored for initList.
        if( jsonString != null ){
            this.localjsonString = jsonString;
            initList();
        } else {
            loading.setVisibility(View.INVISIBLE);// Hide loading bar
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    // Add the information into the arrays
    private void initList(){

        // A missing key or malformed JSON throws JSONException and lands in the catch below, which
        // hides the spinner and shows the message; the list then keeps its previous contents.
        try {

            JSONObject jsonObj = new JSONObject(localjsonString);
            JSONObject jsonObjBustimerResp = jsonObj.getJSONObject("bustime-response");

            if( jsonObjBustimerResp != null ) {

                JSONObject jsonObjStop;

                JSONArray jsonArrayStop = jsonObjBustimerResp.getJSONArray("stops");
                // Every array is sized to the stop count, e.g. 3 stops give stpid a length of 3
                // and array 3 rows of 4 columns.
                array = new String[jsonArrayStop.length()][4];
                stpid = new String[jsonArrayStop.length()];
                stpnm = new String[jsonArrayStop.length()];
                lat = new String[jsonArrayStop.length()];
                lon = new String[jsonArrayStop.length()];

                for( int i = 0; i < jsonArrayStop.length(); i++ ){

                    jsonObjStop = jsonArrayStop.getJSONObject(i);

                    // Get information about the stop
                    if (jsonObjStop != null) {

                        // optString returns an empty string instead of throwing when a field is
                        // absent, so a stop without a name or coordinates still gets a row.
                        stpid[i] = jsonObjStop.optString("stpid");
                        stpnm[i] = jsonObjStop.optString("stpnm");
                        lat[i] = jsonObjStop.optString("lat");
                        lon[i] = jsonObjStop.optString("lon");
                        // Array
                        array[i][0] = stpid[i];
                        array[i][1] = stpnm[i];
                        array[i][2] = lat[i];
                        array[i][3] = lon[i];
                    }
                }

                loading.setVisibility(View.INVISIBLE);// Hide loading bar

                // With zero stops, the list is emptied, the loading bar is still hidden and alerts
                // are still requested.
                if( array.length > 0 ){

                    // Fill Adapter
                    listView = findViewById(R.id.listView);
                    // Row positions in the adapter match indices in stpid and stpnm, which the
                    // click listener relies on when it reads the arrays by position.
                    BusRouteLineAdapter adapter = new BusRouteLineAdapter(this, stpid, stpnm, BusLinesActivity.lineselected[2]);
                    listView.setAdapter(adapter);

                    // Click listener
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // The listener reads the arrays through the activity's fields at click
                        // time, so after a direction switch a tap picks from the newly loaded
                        // stops.
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {

                            // Get stop selected
                            lineandstopselected = new String[4];
                            // Stop id
                            lineandstopselected[0] = stpid[position];
                            // Stop name
                            lineandstopselected[1] = stpnm[position];
                            // Stop latitude
                            lineandstopselected[2] = lat[position];
                            // Stop longitude
                            lineandstopselected[3] = lon[position];

                            // Go to real-time arrivals for this stop
                            linearLayout.removeAllViews();
                            // Start the arrivals screen, then show an interstitial if one is
                            // ready, then finish this activity.
                            Intent intent = new Intent(BusRouteLineActivity.this, RealTimeByStopAndLineActivity.class);
                            startActivity(intent);
                            // Show Ad
                            showInterstitial();
                            BusRouteLineActivity.this.finish();
                        }
                    });
                } else {
                    ((ListView) findViewById(R.id.listView)).setAdapter(null);
                }

                // Get Alerts
                new JSONclass2().execute("http://www.transitchicago.com/api/1.0/alerts.aspx?routeid=" + BusLinesActivity.lineselected[0] + "&outputType=JSON");
            }

        } catch (JSONException e) {
            loading.setVisibility(View.INVISIBLE);// Hide loading bar
            Toast.makeText(getApplicationContext(), "Error" + e.toString() , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the interstitial held by SplashScreenActivity only when it exists and has finished
     * loading; otherwise does nothing.
     */
    private void showInterstitial() {
        if (SplashScreenActivity.mInterstitial != null && SplashScreenActivity.mInterstitial.isLoaded()) {
            SplashScreenActivity.mInterstitial.show();
        }
    }

    // Extract the data from the JSON file for the Alerts
    public void parsearJSON2( String jsonString ){

        // A failed alert download is ignored: the icon and the notifications flag stay as they
        // were.
        if( jsonString != null ){
            this.localjsonString = jsonString;
            initList2();
        }
    }

    // Mark the alert icon when the route has alerts
    private void initList2(){

        // Expects an object CTAAlerts holding an array Alert. If either is missing or of another
        // type, the JSONException is swallowed and the route is treated as having no alerts; with
        // one or more entries the flag is set and the icon swapped.
        try {

            JSONObject jsonObj = new JSONObject(localjsonString);
            JSONObject jsonObjCTAAlerts = jsonObj.getJSONObject("CTAAlerts");
            JSONArray jsonArrayAlert = jsonObjCTAAlerts.getJSONArray("Alert");

            if( jsonObjCTAAlerts != null && jsonArrayAlert != null ) {

                if(jsonArrayAlert.length() > 0) {
                    notifications = true;
                    itemAlert.setIcon(getResources().getDrawable(R.drawable.ic_notifications_24dp));
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Downloads one URL on a background thread and hands the body, or null on failure, to
     * parsearJSON.
     */
    public class JSONclass extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // Only the first argument passed to execute is used.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine drops line endings, so the body is joined without newlines, which JSON
                // parsing does not need.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                // Writes the shared field from the background thread; parsearJSON sets it again on
                // the UI thread.
                localjsonString = buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, releasing the connection and the reader; an
                // error while closing is only logged.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception, which gives parsearJSON its null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the parse methods may update views.
            parsearJSON(result);

        }
    }

    /**
     * Same download routine as JSONclass, but the result goes to parsearJSON2 for the alerts feed.
     */
    public class JSONclass2 extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                localjsonString = buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // A null result here is ignored by parsearJSON2, so a failed alerts request shows no
            // message.
            parsearJSON2(result);

        }
    }
}
