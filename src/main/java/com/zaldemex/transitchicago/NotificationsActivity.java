/*
 * Fetches service alerts for one route from the transit alerts web API and lists them, using the
 * same line-colored header as the details screen. onCreate fills the header from
 * TrainLinesActivity.lineselected, tints the spinner and starts a JSONclass task. The task
 * downloads the response off the UI thread, and onPostExecute passes it to parsearJSON.
 * parsearJSON either shows an error or calls initList, which parses the alerts into nine parallel
 * arrays and binds them to an AlertAdapter. A tap copies that alert's fields into the static
 * notificationSelected array and opens NotificationDetailsActivity, which reads the array by
 * index.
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

public class NotificationsActivity extends AppCompatActivity {
    /**
     * Short line code set in onCreate from the display name. The request URL takes its route id
     * from RouteLineActivity.line, not from this field.
     */
    public static String line = "";
    LinearLayout linearLayout;
    ListView lv;
    ProgressBar loading;
    /**
     * Index layout read by NotificationDetailsActivity: 0 headline, 1 short description, 2 full
     * description, 3 severity, 4 impact, 5 start date, 6 end date, 7 start time, 8 end time. It
     * stays empty until an item is tapped.
     */
    public static String[] notificationSelected = {};
    /**
     * Parallel arrays where index i holds the same alert in each. initList reallocates all nine to
     * the alert count, and the click listener reads them by list position.
     */
    String[] headline, shortDescription, fullDescription, severity, impact, dateStart, dateEnd, timeStart,timeEnd;
    /**
     * Last response body. It is written both by doInBackground on the worker thread and again by
     * parsearJSON on the UI thread before initList parses it.
     */
    private String localjsonString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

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
        ImageButton serviceType = findViewById(R.id.serviceType);
        serviceType.setBackgroundResource(R.drawable.ic_directions_train_36dp);
        LinearLayout lineinfo = findViewById(R.id.lineinfo);
        lineinfo.setBackgroundColor(Color.parseColor(TrainLinesActivity.lineselected[1]));
        TextView txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);
        txtLine.setText(TrainLinesActivity.lineselected[0]);
        txtDirection.setText(TrainLinesActivity.lineselected[2]);

        loading = findViewById(R.id.loading);
        // Defaults the spinner to white; each matching branch below replaces it with that line's
        // color, colorL1 through colorL8.
        loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN);

        if (TrainLinesActivity.lineselected[0].equals("Red Line")){
            line = "Red";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL1), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Blue Line")){
            line = "Blue";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL2), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Brown Line")){
            line = "Brn";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL3), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Green Line")){
            line = "G";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL4), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Orange Line")){
            line = "Org";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL5), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Purple Line")){
            line = "P";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL6), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Pink Line")){
            line = "Pink";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL7), PorterDuff.Mode.SRC_IN);
        } else if (TrainLinesActivity.lineselected[0].equals("Yellow Line")){
            line = "Y";
            txtLine.setTextColor(Color.parseColor("#232F3E"));
            txtDirection.setTextColor(Color.parseColor("#232F3E"));
            loading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorL8), PorterDuff.Mode.SRC_IN);
        }

        // execute runs doInBackground on a background thread and then onPostExecute on the UI
        // thread. The route id is concatenated straight into the query string.
        new JSONclass().execute("http://www.transitchicago.com/api/1.0/alerts.aspx?"
                + "routeid=" + RouteLineActivity.line + "&outputType=JSON");

    }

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

        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_settings:
                return true;
            case R.id.action_back:
                linearLayout.removeAllViews();
                // Back returns to RouteLineActivity, while the up arrow below goes to
                // MainActivity.
                startActivity(new Intent(getApplicationContext(), RouteLineActivity.class));
                this.finish();
                return true;
            case android.R.id.home:
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                this.finish();
                return true;
            case R.id.action_train:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null result means doInBackground caught an exception, so the spinner is hidden, a toast is
     * shown and no list is built.
     */
    public void parsearJSON(String result){
        if (result != null){
            localjsonString = result;
            initList();
        } else {
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects {"CTAAlerts":{"Alert":[...]}}. A missing key or wrong type throws JSONException,
     * which is caught at the end, hides the spinner and shows the error. An empty list only hides
     * the spinner.
     */
    private void initList() {

        JSONArray alerts;
        JSONObject json;
        try
        {
            // getJSONObject and getJSONArray throw JSONException when the key is missing or has
            // another type, so a reply without CTAAlerts.Alert goes straight to the catch block.
            json = new JSONObject(localjsonString)
                    .getJSONObject("CTAAlerts");
            alerts = json.getJSONArray("Alert");

            if(json != null)
            {
                if(alerts != null)
                {
                    // With zero alerts only the spinner is hidden. The arrays, adapter and click
                    // listener are left as they were.
                    if(alerts.length() > 0)
                    {
                        // All nine arrays share one length, so position i in the ListView maps to
                        // the same alert in each.
                        headline = new String[alerts.length()];
                        shortDescription = new String[alerts.length()];
                        fullDescription = new String[alerts.length()];
                        severity = new String[alerts.length()];
                        impact = new String[alerts.length()];
                        dateStart = new String[alerts.length()];
                        dateEnd = new String[alerts.length()];
                        timeStart = new String[alerts.length()];
                        timeEnd = new String[alerts.length()];


                        for (int i=0; i<alerts.length(); i++)
                        {
                            JSONObject jsonObject = alerts.getJSONObject(i);

                            if(jsonObject != null)
                            {
                                // optString returns an empty string for a missing key, so absent
                                // text fields become "" instead of throwing.
                                headline[i] = jsonObject.optString("Headline");
                                shortDescription[i] = jsonObject.optString("ShortDescription");

                                // FullDescription must be a nested object whose HTML text sits
                                // under "#cdata-section". If it is absent or a plain string,
                                // getJSONObject throws, and one such alert fails the whole list
                                // through the catch block.
                                JSONObject jsonObjectchild = jsonObject.getJSONObject("FullDescription");
                                fullDescription[i] = jsonObjectchild.optString("#cdata-section");

                                severity[i] = jsonObject.optString("SeverityScore");
                                impact[i] = jsonObject.optString("Impact");

                                // Splits the timestamp on "T": text before the first T becomes the
                                // date and text after it the time, and anything after a second T
                                // is dropped. A value without T, including "", puts the whole
                                // value in the date and "" in the time. An empty EventEnd
                                // therefore gives an empty end date, which the details screen
                                // treats as no end.
                                if (jsonObject.optString("EventStart").split("T").length > 1) {
                                    dateStart[i] = jsonObject.optString("EventStart").split("T")[0];
                                    timeStart[i] = jsonObject.optString("EventStart").split("T")[1];
                                } else {
                                    dateStart[i] = jsonObject.optString("EventStart");
                                    timeStart[i] = "";
                                }

                                if (jsonObject.optString("EventEnd").split("T").length > 1) {
                                    dateEnd[i] = jsonObject.optString("EventEnd").split("T")[0];
                                    timeEnd[i] = jsonObject.optString("EventEnd").split("T")[1];
                                } else {
                                    dateEnd[i] = jsonObject.optString("EventEnd");
                                    timeEnd[i] = "";
                                }

                            }
                        }
                        lv = findViewById(R.id.listView);
                        AlertAdapter adapter = new AlertAdapter(this, headline, shortDescription, fullDescription, severity, impact,
                        dateStart, dateEnd,timeStart,timeEnd);

                        lv.setAdapter(adapter);
                        // The spinner is hidden only after the adapter is bound.
                        loading.setVisibility(View.INVISIBLE);

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // A fresh nine-element array is built on each tap from the arrays
                                // captured by initList. Its order must match the indexes
                                // NotificationDetailsActivity reads, such as 5 and 6 for the
                                // dates.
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

                                // Detaches the shared ad view so NotificationDetailsActivity can
                                // add it to its own layout.
                                linearLayout.removeAllViews();

                                Intent intent = new Intent(NotificationsActivity.this, NotificationDetailsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        loading.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        catch(JSONException ex)
        {
            // Shows the exception's own message, so a missing key or wrong type is reported in the
            // toast.
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error" + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Takes the URL string as its first parameter and publishes no progress. It returns the
     * response body, or null when a MalformedURLException or IOException occurs.
     */
    public class JSONclass extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try
            {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream inputstream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputstream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // readLine strips line breaks, so lines are joined without them. JSON strings
                // cannot hold raw line breaks, so the parsed values are unchanged.
                while ( (line = reader.readLine()) != null )
                {
                    buffer.append(line);
                }
                // Written from the worker thread; parsearJSON writes the same text again on the UI
                // thread.
                localjsonString = buffer.toString();
                return buffer.toString();
            }
            catch (MalformedURLException e) {
                // Both catches only print the stack trace and fall through to return null, which
                // parsearJSON reports as a connection error.
                e.printStackTrace();
            }
            catch (IOException e){
                e.printStackTrace();
            }
            finally
            {
                // The finally block runs after a successful return as well, so the connection and
                // reader are released on every path.
                if(connection != null){
                    connection.disconnect(); 
                }
                try
                {
                    if(reader != null){
                        reader.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so parsearJSON and initList may change views
            // directly.
            parsearJSON(result);
        }
    }

}
