/*
 * Shows the bus routes and turns a tap into the state the bus stop screen needs. On open,
 * JSONclass downloads the route list; parsearJSON and initList split it into the parallel arrays
 * rt, rtnm and rtclr and show them with BusLinesAdapter. A tap writes a five-slot lineselected and
 * starts JSONclass2 for that route's directions; parsearJSON2 and initList2 fill slots 3 and 4,
 * hand the shared ad view back and open BusRouteLineActivity. Both replies pass through
 * localjsonString, so each parse reads the body its own download just stored.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import androidx.core.content.ContextCompat;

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
 * Lists every bus route in its colour. A tap fills lineselected, loads the route's directions and
 * then opens BusRouteLineActivity with the stops of the first one.
 */
public class BusLinesActivity extends AppCompatActivity {

    /**
     * Holds 0 the route id, 1 its name, 2 its colour, 3 the first and 4 the second direction, read
     * by the bus screens after this one.
     */
    public static String[] lineselected = {};

    /**
     * Holds the latest reply body; each parsearJSON method overwrites it just before its init
     * method reads it.
     */
    private String localjsonString = "";
    LinearLayout linearLayout;
    ListView lv;
    ProgressBar loading;
    /**
     * Parallel arrays from getroutes: index i in each refers to the same route.
     */
    String[] rt, rtnm, rtclr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_line);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The ad view is one View shared by all screens, and a View can have only one parent.
        // Detaching it from the layout of the screen before is needed, or addView throws
        // IllegalStateException.
        linearLayout = findViewById(R.id.layad);
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        ImageButton ib = findViewById(R.id.serviceType);
        ib.setBackgroundResource(R.drawable.ic_directions_bus_36dp);
        findViewById(R.id.lineinfo).setBackgroundColor(ContextCompat.getColor(this, R.color.colorBus));
        ((TextView) findViewById(R.id.txtLine)).setText("Bus routes");

        loading = findViewById(R.id.loading);
        // Tints the spinner in the bus colour; it stays visible until a reply is parsed or fails.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorBus), PorterDuff.Mode.SRC_IN);

        // The list stays empty until this download answers and onPostExecute calls parsearJSON on
        // the main thread.
        new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getroutes?key=YOUR_API_KEY&format=json");
    }

    /**
     * Only the back item is shown; alerts, bus, train and settings are hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_back).setVisible(true);
        menu.findItem(R.id.action_alert).setVisible(false);
        menu.findItem(R.id.action_bus).setVisible(false);
        menu.findItem(R.id.action_train).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back and home both return to the main screen, releasing the shared ad view first.
        if (item.getItemId() == R.id.action_back || item.getItemId() == android.R.id.home) {
            linearLayout.removeAllViews();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return true;
        }
        return false;
    }

    /**
     * A null body means the download threw, so nothing is parsed and the user is told to connect.
     */
    public void parsearJSON(String jsonString) {
        if (jsonString != null) {
            localjsonString = jsonString;
            initList();
        } else {
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void initList() {
        try {
            // A reply without "bustime-response" or "routes" makes getJSONObject or getJSONArray
            // throw, so an error reply ends in the catch below with a toast and no list.
            JSONArray routes = new JSONObject(localjsonString).getJSONObject("bustime-response").getJSONArray("routes");
            rt = new String[routes.length()];
            rtnm = new String[routes.length()];
            rtclr = new String[routes.length()];
            // optString gives "" for a missing key, so a route lacking a field still gets a row
            // and keeps the three arrays aligned.
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                rt[i] = route.optString("rt");
                rtnm[i] = route.optString("rtnm");
                rtclr[i] = route.optString("rtclr");
            }
            loading.setVisibility(View.INVISIBLE);

            lv = findViewById(R.id.listView);
            lv.setAdapter(new BusLinesAdapter(this, rt, rtnm, rtclr));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The directions fill slots 3 and 4 when they arrive, before the stops open.
                    lineselected = new String[]{rt[position], rtnm[position], rtclr[position], "", ""};
                    loading.setVisibility(View.VISIBLE);
                    // The route id goes straight into the query, so for a route with id 9 the
                    // directions of route 9 are asked for.
                    new JSONclass2().execute("http://www.ctabustracker.com/bustime/api/v2/getdirections?key=YOUR_API_KEY&rt=" + rt[position] + "&format=json");
                }
            });
        } catch (JSONException e) {
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same null handling as parsearJSON, but the body goes to initList2 and is read as directions.
     */
    public void parsearJSON2(String jsonString) {
        if (jsonString != null) {
            localjsonString = jsonString;
            initList2();
        } else {
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void initList2() {
        try {
            // An empty directions array makes getJSONObject(0) throw, so the toast shows and this
            // screen stays open with the spinner hidden.
            JSONArray directions = new JSONObject(localjsonString).getJSONObject("bustime-response").getJSONArray("directions");
            lineselected[3] = directions.getJSONObject(0).optString("dir");
            // A route with one direction gives it for both, so the direction toggle keeps it.
            lineselected[4] = directions.length() > 1 ? directions.getJSONObject(1).optString("dir") : lineselected[3];

            // Removes the ad view here so the next screen can attach it, then finish drops this
            // screen from the back stack; the way back is the menu, which rebuilds this screen.
            linearLayout.removeAllViews();
            startActivity(new Intent(BusLinesActivity.this, BusRouteLineActivity.class));
            finish();
        } catch (JSONException e) {
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the route list off the main thread and hands the body, or null after any
     * connection or read failure, to parsearJSON.
     */
    public class JSONclass extends AsyncTask<String, String, String> {
        /**
         * Runs off the main thread. Lines are joined with no separator, which JSON parsing does
         * not need.
         */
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
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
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
            // Reached only after one of the catches, giving parsearJSON its null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask calls this on the main thread, so the list and toasts can be touched here.
            super.onPostExecute(result);
            parsearJSON(result);
        }
    }

    /**
     * Same download as JSONclass, with the directions passed to parsearJSON2.
     */
    public class JSONclass2 extends JSONclass {
        @Override
        protected void onPostExecute(String result) {
            // Replaces only the handler; the download in doInBackground is inherited from
            // JSONclass.
            parsearJSON2(result);
        }
    }
}
