/*
 * Lists the stations of the selected train line and flags service alerts for it. onCreate maps the
 * line name in TrainLinesActivity.lineselected to a short route id kept in the static line field.
 * It then copies the matching rows of SplashScreenActivity.fichero into five parallel arrays for
 * RouteLineAdapter and starts JSONclass to fetch alerts for that route id. Tapping a station saves
 * its row in the static lineAndStationselected for RealTimeByStationAndLineActivity. When the
 * alert response holds at least one alert, initList switches the alert item's icon and sets
 * notifications so that item opens NotificationsActivity.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.widget.TextView;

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

public class RouteLineActivity extends AppCompatActivity {

    /**
     * Raw alert response; set by the background download and by parsearJSON, read by initList.
     */
    private String localjsonString = "";

    LinearLayout linearLayout;
    ListView lv;

    /**
     * Parallel arrays with one entry per station of the line, taken from columns 0 to 4 of the
     * matching fichero rows.
     */
    String[] colorLine, codes, names, links, importance;

    /**
     * Assigned in onCreateOptionsMenu and used by initList to change the icon, so the menu must
     * exist before the alert result is parsed.
     */
    public static MenuItem itemAlert;
    /**
     * Short route id of the chosen line; it filters fichero and builds the alerts query.
     */
    public static String line = "";

    /**
     * Turns true only when the alert response holds at least one alert; until then the alert item
     * does nothing.
     */
    public boolean notifications = false;

    /**
     * The tapped station's row, in the same five-column order as fichero, read by the next screen.
     */
    public static String[] lineAndStationselected =  {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_line);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        linearLayout = findViewById(R.id.layad);
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        ImageButton ib = findViewById(R.id.serviceType);
        ib.setBackgroundResource(R.drawable.ic_directions_train_36dp);

        LinearLayout lineInfo = findViewById(R.id.lineinfo);

        // Here lineselected holds the line name at 0, the color string at 1 and the direction text
        // at 2.
        lineInfo.setBackgroundColor(Color.parseColor(TrainLinesActivity.lineselected[1]));
        TextView txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);
        txtLine.setText(TrainLinesActivity.lineselected[0]);
        txtDirection.setText(TrainLinesActivity.lineselected[2]);

        // Map the line name to the route id used in the station data and the alerts API
        if(TrainLinesActivity.lineselected[0].equals("Red Line")){
            // Every matched line gets white text except Yellow, whose branch sets a dark color
            // instead.
            line = "Red";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else {
            if (TrainLinesActivity.lineselected[0].equals("Blue Line")) {
                line = "Blue";
                txtLine.setTextColor(Color.parseColor("#FFFFFF"));
                txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else {
                if (TrainLinesActivity.lineselected[0].equals("Brown Line")) {
                    line = "Brn";
                    txtLine.setTextColor(Color.parseColor("#FFFFFF"));
                    txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
                }
                else {
                    if (TrainLinesActivity.lineselected[0].equals("Green Line")) {
                        line = "G";
                        txtLine.setTextColor(Color.parseColor("#FFFFFF"));
                        txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    else {
                        if (TrainLinesActivity.lineselected[0].equals("Orange Line")) {
                            line = "Org";
                            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
                            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        else {
                            if (TrainLinesActivity.lineselected[0].equals("Purple Line")) {
                                line = "P";
                                txtLine.setTextColor(Color.parseColor("#FFFFFF"));
                                txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                            else {
                                if (TrainLinesActivity.lineselected[0].equals("Pink Line")) {
                                    line = "Pink";
                                    txtLine.setTextColor(Color.parseColor("#FFFFFF"));
                                    txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
                                }
                                else {
                                    // This is the last name checked. If none matched, line keeps
                                    // the value it held before, since the field is static, and the
                                    // text colors stay as set in the layout.
                                    if (TrainLinesActivity.lineselected[0].equals("Yellow Line")) {
                                        line = "Y";
                                        txtLine.setTextColor(Color.parseColor("#232F3E"));
                                        txtDirection.setTextColor(Color.parseColor("#232F3E"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The first pass counts matching rows so the arrays can be sized exactly, and the second
        // pass fills them in fichero order. With 3 rows whose column 0 equals "Red", both passes
        // see the same 3 rows and e ends at 3.
        int contador = 0;
        for(int i = 0; i < SplashScreenActivity.fichero.length; i++){
            if(SplashScreenActivity.fichero[i][0].equals(line)){
                contador++;
            }
        }

        colorLine = new String[contador];
        codes = new String[contador];
        names = new String[contador];
        links = new String[contador];
        importance = new String[contador];
        int e = 0;
        for(int i = 0; i < SplashScreenActivity.fichero.length; i++){
            if(SplashScreenActivity.fichero[i][0].equals(line)){
                colorLine[e] = SplashScreenActivity.fichero[i][0];
                codes[e] = SplashScreenActivity.fichero[i][1];
                names[e] = SplashScreenActivity.fichero[i][2];
                links[e] = SplashScreenActivity.fichero[i][3];
                importance[e] = SplashScreenActivity.fichero[i][4];
                e++;
            }
        }

        lv = findViewById(R.id.listView);
        // After the fill loop e equals contador, and it is passed as the row count.
        RouteLineAdapter adapter = new RouteLineAdapter(this, colorLine, codes, names, links, importance, e);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selection is replaced before the code check, so tapping a row with an empty
                // code still overwrites it but stays on this screen.
                lineAndStationselected = new String[5];
                lineAndStationselected[0] = colorLine[i];
                lineAndStationselected[1] = codes[i];
                lineAndStationselected[2] = names[i];
                lineAndStationselected[3] = links[i];
                lineAndStationselected[4] = importance[i];

                if(!codes[i].equals("")) {
                    // Detaching the shared ad view lets the next activity attach it. The
                    // interstitial, if loaded, is shown after the new activity starts and before
                    // this one finishes.
                    linearLayout.removeAllViews();

                    Intent intent = new Intent(RouteLineActivity.this, RealTimeByStationAndLineActivity.class);
                    startActivity(intent);

                    showInterstitial();
                    finish();
                }
            }
        });

        // line goes into the query as is; the result reaches parsearJSON through
        // JSONclass.onPostExecute.
        new JSONclass().execute("http://www.transitchicago.com/api/1.0/alerts.aspx?routeid=" + line + "&outputType=JSON");

    }

    private void showInterstitial() {
        // Shows the ad only when the splash screen created one and it has finished loading;
        // otherwise nothing happens.
        if(SplashScreenActivity.mInterstitial!= null && SplashScreenActivity.mInterstitial.isLoaded()){
            SplashScreenActivity.mInterstitial.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_back).setVisible(true);
        itemAlert = menu.findItem(R.id.action_alert);
        itemAlert.setVisible(true);
        menu.findItem(R.id.action_bus).setVisible(false);
        menu.findItem(R.id.action_train).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_back: {
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), TrainLinesActivity.class));
                finish();
                return true;
            }
            case android.R.id.home: {
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                return true;
            }
            case R.id.action_alert: {
                // Without alerts the tap is consumed and the user stays on this screen.
                if(notifications) {
                    startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
                    finish();
                }
                return true;
            }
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
        // A failed download yields null and is ignored, leaving the alert item in its default
        // state.
        if (stringjSON != null) {
            localjsonString = stringjSON;
            initList();
        }
    }

    private void initList() {
        try {
            // A missing CTAAlerts or Alert key throws JSONException, which is swallowed, so a
            // malformed response leaves notifications false.
            JSONObject jsonObject = new JSONObject(localjsonString).getJSONObject("CTAAlerts");
            JSONArray jsonArray = jsonObject.getJSONArray("Alert");
            if (jsonObject != null && jsonArray != null && jsonArray.length() > 0) {
                notifications = true;
                // itemAlert is static, so this changes whichever menu item onCreateOptionsMenu
                // last stored.
                itemAlert.setIcon(getResources().getDrawable(R.drawable.ic_notifications_24dp));
            }
        } catch (JSONException ignored) {}
    }

    public class JSONclass extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            // These are declared outside try so finally can disconnect and close on every path.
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

                // readLine drops line breaks, so lines are joined directly.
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
            // Reached only after a caught exception; null tells parsearJSON the request failed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so initList may update the menu icon.
            parsearJSON(s);
        }
    }
}
