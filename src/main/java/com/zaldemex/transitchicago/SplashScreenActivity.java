/*
 * Shows a splash screen while it loads two station tables that other screens read through public
 * static fields. onCreate starts the ad loads, then reads the bundled lines-info.txt asset on the
 * main thread into fichero, and only then starts JSONclass to download the train stop JSON on a
 * background thread. JSONclass hands the downloaded text back on the main thread to parsearJSON,
 * which fills cta_train_stations and schedules the switch to MainActivity. If the download or the
 * parse fails, a toast is shown and MainActivity is not started from here.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    public static boolean serviceDefault = true;
    /**
     * Static, so the ad objects outlive this activity, which finishes once MainActivity starts;
     * both are created here and start loading at once.
     */
    public static InterstitialAd mInterstitial;
    public static AdView adView;
    private static final long SPLASH_SCREEN_DELAY = 500;
    /**
     * One row per element of the downloaded JSON array, 15 columns: 0 stop_id, 1 stop_name, 2
     * map_id, 3 latitude, 4 longitude, 5 ada, then the line flags red, blue, g, brn, p, pexp, y,
     * pnk, o in columns 6 to 14. Null until initList has run.
     */
    public static String[][] cta_train_stations;
    /**
     * One row per line of the asset, holding that line's first five ';'-separated fields.
     */
    public static String[][] fichero;
    public static String file;
    ProgressBar loading;
    /**
     * Line count from the first pass over the asset; initStations uses it to size fichero, so
     * getLinesInfo must set it first.
     */
    int filas = 0;
    /**
     * Written on the worker thread by doInBackground and again on the main thread by parsearJSON.
     */
    private String localjsonString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        this.getSupportActionBar().hide();

        //Advertising
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.loadAd(new AdRequest.Builder().build());

        //Advertising
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setVisibility(View.VISIBLE);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loading = findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#FFFFFF"),
                PorterDuff.Mode.SRC_IN);

        // Runs to completion on the main thread before the download starts, so fichero is filled
        // before the timer that opens MainActivity can be scheduled.
        getLinesInfo();

        // Returns at once; the result arrives later in JSONclass.onPostExecute on the main thread.
        new JSONclass().execute("https://data.cityofchicago.org/resource/8pix-ypme.json"); //CTA Trains

    }

    /**
     * Receives null from JSONclass when the connection or the read failed, and reports that case
     * as no Internet.
     */
    public void parsearJSON(String jsonString) {

        if (jsonString != null) {
            localjsonString = jsonString;
            initList();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Error: Connect your device to the Internet.",Toast.LENGTH_SHORT).show();
        }
    }

    private void initList() {
        try {


            JSONArray json = new JSONArray(localjsonString);
            // Rows are sized to the array length. optString gives "" for a missing key, but a
            // missing "location" object throws JSONException, which skips the remaining rows and
            // the timer, so only the error toast appears.
            cta_train_stations = new String[json.length()][15];

            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                if (jsonObject != null) {
                    cta_train_stations[i][0] = jsonObject.optString("stop_id");
                    cta_train_stations[i][1] = jsonObject.optString("stop_name");
                    cta_train_stations[i][2] = jsonObject.optString("map_id");
                    cta_train_stations[i][3] = jsonObject.getJSONObject("location").optString("latitude");
                    cta_train_stations[i][4] = jsonObject.getJSONObject("location").optString("longitude");
                    cta_train_stations[i][5] = jsonObject.optString("ada");
                    cta_train_stations[i][6] = jsonObject.optString("red");
                    cta_train_stations[i][7] = jsonObject.optString("blue");
                    cta_train_stations[i][8] = jsonObject.optString("g");
                    cta_train_stations[i][9] = jsonObject.optString("brn");
                    cta_train_stations[i][10] = jsonObject.optString("p");
                    cta_train_stations[i][11] = jsonObject.optString("pexp");
                    cta_train_stations[i][12] = jsonObject.optString("y");
                    cta_train_stations[i][13] = jsonObject.optString("pnk");
                    cta_train_stations[i][14] = jsonObject.optString("o");
                }
            }

            // Runs on the Timer's own thread. After SPLASH_SCREEN_DELAY (500 ms) it starts
            // MainActivity and finishes this activity, so Back does not return to the splash. It
            // runs once, so it ends the Timer's thread first.
            final Timer timer = new Timer();
            TimerTask openMainTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    Intent mainIntent = new Intent().setClass(
                            SplashScreenActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            };

            timer.schedule(openMainTask, SPLASH_SCREEN_DELAY);

        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the asset twice because fichero is a fixed-size array: this pass only counts lines. A
     * 3-line asset gives filas 3 and then a 3 by 5 table. On an IOException the count keeps the
     * lines read so far, and initStations still runs.
     */
    private void getLinesInfo() {
        file = "lines-info.txt";
        BufferedReader reader = null;
        filas = 0;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(file), "UTF-8"));

            String mLine;

            // count the lines so the table can be sized
            while ((mLine = reader.readLine()) != null) {
                filas++;
            }

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs after the counting reader is closed and opens the asset again from the start.
        initStations(file);
    }

    private void initStations(String file) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(file)));

            // Replaces any earlier table, so every row comes from this read.
            fichero = new String[filas][5];

            int fila = 0;
            String line;
            while ((line = reader.readLine()) != null) {

                // Each line needs at least five ';'-separated fields: "a;b;c;d;e" gives temp of
                // length 5. Fields past the fifth are ignored.
                String[] temp = line.split(";");
                fichero[fila][0] = temp[0];
                fichero[fila][1] = temp[1];
                fichero[fila][2] = temp[2];
                fichero[fila][3] = temp[3];
                fichero[fila][4] = temp[4];
                fila++;
            }

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



    /**
     * Inner, not static, so it keeps a reference to the activity, writes its localjsonString and
     * calls its parsearJSON.
     */
    public class JSONclass extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                // The response is read in the platform default charset.
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped while joining; JSON parsing does not depend on them.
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
            // Reached on either caught exception; the null then flows to parsearJSON.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parsearJSON(result);
        }
    }
}
