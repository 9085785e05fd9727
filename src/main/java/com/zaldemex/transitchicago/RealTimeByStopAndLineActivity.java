/*
 * Fetches and lists bus arrival predictions for the chosen route and stop. onCreate fills the
 * header from the static selection arrays, moves the shared ad view into this screen and starts
 * JSONclass with the prediction URL. The background download hands its text, or null on failure,
 * to parsearJSON on the UI thread. parsearJSON either reports the error or lets initList parse the
 * "prd" array into three parallel arrays for TimeBusLineAdapter. The spinner stays visible until
 * one of these paths hides it.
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

/**
 * Shows arrival predictions for one bus route at one stop. The selection comes from the static
 * arrays BusLinesActivity.lineselected (0 route, 1 route name, 2 color) and
 * BusRouteLineActivity.lineandstopselected (0 stop id, 1 stop name). Both must be filled before
 * this activity starts, or the indexing below fails.
 */
public class RealTimeByStopAndLineActivity extends AppCompatActivity {

    /**
     * Raw response text. The background download writes it, parsearJSON writes it again, and only
     * initList reads it.
     */
    private String localjsonString = "";
    ListView lv;
    LinearLayout linearLayout;
    LinearLayout layout;
    ProgressBar loading;

    /**
     * Parallel per-prediction arrays: index i of each holds the direction, destination and time of
     * the same entry.
     */
    String[] rtdir, des, prdtm;
    /**
     * One row per prediction holding the same three values; only its length decides whether the
     * list adapter is set.
     */
    String[][] array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_by_stop_and_line);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A view can have only one parent, so the ad view shared through SplashScreenActivity is
        // detached from whatever screen last held it before it is added here; adding it while
        // still attached would throw.
        linearLayout = findViewById(R.id.layad);
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        ImageButton ib = findViewById(R.id.serviceType);
        ib.setBackgroundResource(R.drawable.ic_directions_bus_36dp);

        LinearLayout lineInfo = findViewById(R.id.lineinfo);

        // lineselected[2] must be a color string Color.parseColor accepts, such as "#RRGGBB", or
        // it throws. The same color tints the spinner and is passed to the adapter.
        lineInfo.setBackgroundColor(Color.parseColor(BusLinesActivity.lineselected[2]));
        TextView txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);
        txtLine.setText("Route " + BusLinesActivity.lineselected[0] + ": " + BusLinesActivity.lineselected[1]);
        txtDirection.setText(BusRouteLineActivity.lineandstopselected[1]);

        TextView txt = findViewById(R.id.textto);
        txt.setText("Text 'CTABUS " + BusRouteLineActivity.lineandstopselected[0] + "' to 41411 for estimated arrivals. Message " +
                    "and data rates may apply. Check with your mobile carrier first.");

        loading = findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(Color.parseColor(BusLinesActivity.lineselected[2]), PorterDuff.Mode.SRC_IN);

        // The route and stop ids go into the query unencoded; the result arrives later through
        // JSONclass.onPostExecute.
        new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getpredictions?key=YOUR_API_KEY&rt=" + BusLinesActivity.lineselected[0] + "&stpid=" + BusRouteLineActivity.lineandstopselected[0] + "&format=json");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_back).setVisible(true);
        menu.findItem(R.id.action_bus).setVisible(false);
        menu.findItem(R.id.action_train).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_back: {
                // Emptying the ad container detaches the shared ad view so the next activity can
                // attach it. Back leads to the stop list and home to MainActivity, and finish
                // keeps this screen off the stack.
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), BusRouteLineActivity.class));
                finish();
                return true;
            }
            case android.R.id.home: {
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                return true;
            }
            // These items are hidden but still consumed here; any other id returns false so the
            // framework handles it.
            case R.id.action_settings: {
                return true;
            }
            case R.id.action_train: {
                return true;
            }
        }

        return false;
    }

    public void parsearJSON(String stringjSON) {
        // doInBackground returns null after a URL or I/O failure, so null is treated as having no
        // connection.
        if (stringjSON != null) {
            localjsonString = stringjSON;
            initList();
        }
        else{
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void initList() {
        try {
            // getJSONObject and getJSONArray throw JSONException when the key is missing, as in a
            // response that carries an error instead of predictions. That exception goes to the
            // catch block, which shows the sorry layout.
            JSONObject jsonObject = new JSONObject(localjsonString).getJSONObject("bustime-response");
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("prd");
                array = new String[jsonArray.length()][3];
                rtdir = new String[jsonArray.length()];
                des = new String[jsonArray.length()];
                prdtm = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.getJSONObject(i);

                    if (job != null) {
                        // optString gives an empty string for a missing field instead of throwing.
                        rtdir[i] = job.optString("rtdir");
                        des[i] = job.optString("des");
                        // Keep only the time part of the predicted timestamp
                        prdtm[i] = job.optString("prdtm").split(" ")[1];

                        array[i][0] = rtdir[i];
                        array[i][1] = des[i];
                        array[i][2] = prdtm[i];
                    }
                }
                loading.setVisibility(View.INVISIBLE);

                // An empty prd array leaves the list without an adapter, so the screen stays blank
                // below the header.
                if (array.length > 0){
                    lv = findViewById(R.id.listView);
                    TimeBusLineAdapter adapter = new TimeBusLineAdapter(this, rtdir, des, prdtm, BusLinesActivity.lineselected[2]);
                    lv.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            loading.setVisibility(View.INVISIBLE);

            layout = findViewById(R.id.sorry);
            layout.setVisibility(View.VISIBLE);
        }
    }

    public class JSONclass extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // These are declared outside try so finally can release them on every path.
            HttpURLConnection httpURLConnection = null;
            BufferedReader bufferedReader = null;

            try {
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.connect();

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String line;

                // readLine strips line breaks, so lines are joined directly; for JSON text those
                // breaks are only whitespace between tokens.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                localjsonString = buffer.toString();
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after a caught exception; null tells parsearJSON the download failed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the UI thread, so parsearJSON may touch views.
            parsearJSON(s);
        }
    }

}
