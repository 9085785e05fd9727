/*
 * Shows the service alerts for the bus route picked on an earlier screen, reading that route's id,
 * name and colour from BusLinesActivity.lineselected. onCreate fills the header, moves the shared
 * banner view from SplashScreenActivity into this layout and starts JSONclass, which downloads the
 * alert feed off the UI thread and passes the text to parsearJSON. initList then splits each alert
 * into nine parallel arrays that feed AlertAdapter. Tapping a row copies that row into the static
 * notificationSelected array before BusNotificationDetailsActivity opens, so the details screen
 * depends on this order of steps. The home and back menu items detach the banner before leaving.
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

public class BusNotificationsActivity extends AppCompatActivity {

    LinearLayout linearLayout;
    // ADAPTER BUS NOTIFICATIONS
    ListView lv;
    /**
     * These nine arrays are parallel, one entry per alert at the same index; initList allocates
     * all of them with the feed's alert count, and the click listener reads one index from each.
     */
    String[] headline;
    String[] shortDescription;
    String[] fullDescription;
    String[] severity;
    String[] impact;
    String[] dateStart;
    String[] dateEnd;
    String[] timeStart;
    String[] timeEnd;
    //--------------------------------------------------
    //PROGRESS BAR
    ProgressBar loading;
    //--------------------------------------------------
    //VARIABLES FOR JSON CUSTOM LIST
    public static String[] notificationSelected = new String[]{};
    /**
     * Holds the raw feed text. doInBackground writes it on the worker thread, and parsearJSON sets
     * it again on the UI thread before initList parses it.
     */
    private String localjsonString = "";
    /**
     * doInBackground declares its own local variable named line, which shadows this field inside
     * that method.
     */
    public static String line = "";
    //--------------------------------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_notifications);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageButton img = findViewById(R.id.serviceType);
        img.setBackgroundResource(R.drawable.ic_directions_bus_36dp);

        linearLayout = findViewById(R.id.layad);
        // A view can have only one parent, and addView throws IllegalStateException if the banner
        // is still attached to another layout, so it is detached first.
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        LinearLayout lineinfo = findViewById(R.id.lineinfo);
        // lineselected holds the route id at 0, the route name at 1 and a colour string at 2;
        // parseColor throws IllegalArgumentException if index 2 is not a valid colour.
        lineinfo.setBackgroundColor(Color.parseColor(BusLinesActivity.lineselected[2]));

        TextView txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);

        txtLine.setText("Route " + BusLinesActivity.lineselected[0]);
        txtDirection.setText(BusLinesActivity.lineselected[1]);

        loading = findViewById(R.id.loading);
        loading.getIndeterminateDrawable().setColorFilter(Color.parseColor(BusLinesActivity.lineselected[2]), PorterDuff.Mode.SRC_IN);

        // The route id goes into the routeid query parameter; for route id 22 the request ends in
        // routeid=22&outputType=JSON. execute runs doInBackground on a background thread and
        // onPostExecute on the UI thread.
        new JSONclass().execute("http://www.transitchicago.com/api/1.0/alerts.aspx?routeid=" + BusLinesActivity.lineselected[0] + "&outputType=JSON");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Of the listed items only back is made visible, so the toolbar offers home, back and
        // nothing else from this menu.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem itemBack = menu.findItem(R.id.action_back);
        itemBack.setVisible(true);
        MenuItem itemAlert = menu.findItem(R.id.action_alert);
        itemAlert.setVisible(false);
        MenuItem itemBus = menu.findItem(R.id.action_bus);
        itemBus.setVisible(false);
        MenuItem itemTrain = menu.findItem(R.id.action_train);
        itemTrain.setVisible(false);
        MenuItem itemSettings = menu.findItem(R.id.action_settings);
        itemSettings.setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both navigation branches clear linearLayout so the banner has no parent when the next
        // activity adds it, then finish so this screen leaves the back stack.
        if (id == android.R.id.home) {

            linearLayout.removeAllViews();
            Intent i = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(i);
            finish();
            return true;

        } else if (id == R.id.action_back) {

            linearLayout.removeAllViews();
            Intent intent = new Intent(getApplicationContext(), BusRouteLineActivity.class);
            startActivity(intent);
            finish();
            return true;

        } else if (id == R.id.action_settings) {
            // The settings and train items consume the event without acting; any id not matched
            // returns false so the framework's default handling applies.
            return true;
        } else if (id == R.id.action_train) {
            return true;
        }

        return false;

    }


    public class JSONclass extends AsyncTask<String, String, String> {

        /**
         * Reads the whole response line by line; readLine drops line terminators, so the lines are
         * joined with no newlines between them. A malformed URL or any I/O failure is logged and
         * falls through to return null, which parsearJSON treats as no connection.
         */
        @Override
        protected String doInBackground(String... params){
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;

            try {
                    URL url = new URL(params[0]);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    InputStream stream = urlConnection.getInputStream();

                    reader = new BufferedReader(new InputStreamReader(stream));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";

                    while((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }

                    localjsonString = buffer.toString();

                    return buffer.toString();
            }
            catch (MalformedURLException e){
                e.printStackTrace();
            }

            catch (IOException e) {
                e.printStackTrace();
            }


            finally {
                // The finally block runs after the successful return as well as after a caught
                // exception, so the connection is released and the reader closed in both cases.
                if (urlConnection != null) {
                    urlConnection.disconnect();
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
            parsearJSON(result);
        }

    }


    /**
     * A null result means the download failed, so the progress bar is hidden and a connection
     * message shown; any other text, even if not valid JSON, is handed to initList.
     */
    public void parsearJSON(String resultado)
    {
        if (resultado != null) {

            localjsonString = resultado;
            initList();

        } else {

            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
            return;
        }

    }



    private void initList()
    {
        JSONObject json_data;

        try {

            // A missing CTAAlerts object or an Alert value that is not an array throws
            // JSONException; the catch below then hides the progress bar and shows the error, and
            // no list is shown. An empty Alert array only hides the progress bar.
            JSONObject ctaAlerts = new JSONObject(localjsonString).getJSONObject("CTAAlerts");
            JSONArray jarray = ctaAlerts.getJSONArray("Alert");

            // getJSONObject and getJSONArray throw rather than return null, so the deciding test
            // here is the length; an empty array goes to the else branch.
            if(ctaAlerts != null && jarray != null && jarray.length() > 0) {
                headline = new String[jarray.length()];
                shortDescription = new String[jarray.length()];
                fullDescription = new String[jarray.length()];
                severity = new String[jarray.length()];
                impact = new String[jarray.length()];
                dateStart = new String[jarray.length()];
                dateEnd = new String[jarray.length()];
                timeStart = new String[jarray.length()];
                timeEnd = new String[jarray.length()];

                for (int i = 0; i < jarray.length(); i++) {

                    // An element that is not a JSON object makes getJSONObject throw, which
                    // abandons the whole list through the catch below.
                    json_data = jarray.getJSONObject(i);

                    if (json_data != null) {
                        headline[i] = json_data.optString("Headline");
                        shortDescription[i] = json_data.optString("ShortDescription");
                        // Unlike the optString fields around it, FullDescription must be present
                        // as an object; if any alert lacks it, JSONException is thrown and no
                        // alert at all is listed.
                        JSONObject fullDescriptionObj = json_data.getJSONObject("FullDescription");
                        fullDescription[i] = fullDescriptionObj.optString("#cdata-section");
                        severity[i] = json_data.optString("SeverityScore");
                        impact[i] = json_data.optString("Impact");
                        // The text before the first T becomes the date and the text between the
                        // first and second T the time; for a value of the form XTY the date is X
                        // and the time Y. A value with no T, including an absent one that
                        // optString returns as empty, keeps the whole text as the date and an
                        // empty time.
                        if(json_data.optString("EventStart").split("T").length>1) {
                            dateStart[i] = json_data.optString("EventStart").split("T")[0];
                            timeStart[i] = json_data.optString("EventStart").split("T")[1];
                        } else {
                            dateStart[i] = json_data.optString("EventStart");
                            timeStart[i] = "";
                        }
                        if(json_data.optString("EventEnd").split("T").length>1) {
                            dateEnd[i] = json_data.optString("EventEnd").split("T")[0];
                            timeEnd[i] = json_data.optString("EventEnd").split("T")[1];
                        } else {
                            dateEnd[i] = json_data.optString("EventEnd");
                            timeEnd[i] = "";
                        }
                    }
                }

                //CALL CUSTOM LIST FOR BUS NOTIFICATIONS

                lv = findViewById(R.id.listView);
                // The adapter receives all nine arrays, which share one length, so each row can
                // read any of them at its position.
                AlertAdapter adapter = new AlertAdapter(this, headline, shortDescription, fullDescription, severity, impact, dateStart, dateEnd, timeStart, timeEnd);
                lv.setAdapter(adapter);

                loading.setVisibility(View.INVISIBLE);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A fresh array is built on each tap, with the fixed order headline, short
                        // description, full description, severity, impact, start date, end date,
                        // start time, end time at indices 0 to 8, which the details screen reads
                        // by position.
                        notificationSelected = new String[9];
                        notificationSelected[0] = headline[position];
                        notificationSelected[1] = shortDescription[position];
                        notificationSelected[2] = fullDescription[position];
                        notificationSelected[3] = severity[position];
                        notificationSelected[4] = impact[position];
                        notificationSelected[5] = dateStart[position];
                        notificationSelected[6] = dateEnd[position];
                        notificationSelected[7] = timeStart[position];
                        notificationSelected[8] = timeEnd[position];

                        // The banner is detached before leaving, as in the menu handlers, and
                        // finish removes this list from the back stack.
                        linearLayout.removeAllViews();
                        Intent newActivity = new Intent(BusNotificationsActivity.this, BusNotificationDetailsActivity.class);
                        startActivity(newActivity);
                        finish();

                    }
                });

            } else {
                // No alerts for the route: the spinner is hidden and the list stays empty with no
                // message shown.
                loading.setVisibility(View.INVISIBLE);
            }

        } catch (JSONException e) {

            // Parsing failed, so the progress bar is hidden, the error is shown and no list appears.
            loading.setVisibility(View.INVISIBLE);
            // The message appends the exception's text directly to the word Error.
            Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();

        }

    }


}
