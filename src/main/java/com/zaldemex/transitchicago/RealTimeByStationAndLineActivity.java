/*
 * Shows real-time train arrivals at one station, keeping only those for the selected line.
 * onCreate reads the earlier choices from the static arrays on TrainLinesActivity and
 * RouteLineActivity. It styles the header, shows the icons for the station's routes and amenities,
 * then starts a JSONclass download. The AsyncTask fetches the arrivals JSON off the main thread,
 * and onPostExecute passes it to parsearJSON and then initList on the UI thread, which fill the
 * list or show the "sorry" layout. The shared ad view from SplashScreenActivity is moved into this
 * screen, and leaving through the menu empties its container again.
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
import android.widget.ImageView;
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

public class RealTimeByStationAndLineActivity extends AppCompatActivity {

    /**
     * Raw JSON text, written by doInBackground on the worker thread and again by parsearJSON on
     * the UI thread; initList parses this field rather than a parameter.
     */
    private String localjsonString = "";
    ListView lv;
    LinearLayout layout, linearLayout;
    ProgressBar loading;
    /**
     * Route code compared with each arrival's "rt" value; it stays "" when the selected line name
     * matches none of the eight names in onCreate, so no arrival matches and the sorry layout
     * appears.
     */
    String line;
    /**
     * Parallel arrays: index j in each describes the same arrival, and all are sized to the number
     * of arrivals whose "rt" equals line.
     */
    String[] staNm, destNm, arrT, trDr, rt;
    /**
     * One row per matching arrival with columns staNm, destNm, arrT, trDr, rt; only its length is
     * read, to choose between the list and the sorry layout.
     */
    String[][] array;

    /**
     * Builds the header from the selections made on earlier screens and then starts the network
     * request, so the arrays read here must already be filled when this activity opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_by_station_and_line);


        // The title is cleared because the line and station are shown in the custom header views
        // instead.
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //add ADS
        linearLayout = findViewById(R.id.layad);
        // A view can have only one parent, and addView throws IllegalStateException if the shared
        // ad view is still attached to the previous screen's layout, so it is detached first.
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup) SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        ImageButton iconline=findViewById(R.id.serviceType);
        iconline.setBackgroundResource(R.drawable.ic_directions_train_36dp);

        LinearLayout linetit=findViewById(R.id.lineinfo);
        // lineselected[1] must be a color string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException and onCreate fails.
        linetit.setBackgroundColor(Color.parseColor(TrainLinesActivity.lineselected[1]));
        TextView txtline=findViewById(R.id.txtLine);
        TextView txtdir=findViewById(R.id.txtDirection);
        txtline.setText(TrainLinesActivity.lineselected[0]);

        // In lineAndStationselected, index 2 is the station name shown here, index 1 is the id
        // used both in the SMS hint and as mapid in the request, and index 3 is the
        // comma-separated icon token list.
        txtdir.setText(RouteLineActivity.lineAndStationselected[2] + " Station");

        TextView textTo=findViewById(R.id.textto);
        textTo.setText("Text 'CTATRAIN "+RouteLineActivity.lineAndStationselected[1]+"' to 41411 for estimated arrivals. Message and data rates may apply. Check with your mobile carrier first.");
        line="";

        loading = findViewById(R.id.loading);
        // White is the default spinner tint; each recognised line below replaces it with that
        // line's color.
        loading.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this,R.color.colorWhite),
                PorterDuff.Mode.SRC_IN );

        // Maps the display name to the route code matched against "rt", for example "Brown Line"
        // gives "Brn" and "Green Line" gives "G"; only the Yellow branch uses dark text instead of
        // white.
        if(TrainLinesActivity.lineselected[0].equals("Red Line")){
            line="Red";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL1),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Blue Line")){
            line="Blue";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL2),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Brown Line")){
            line="Brn";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL3),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Green Line")){
            line="G";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL4),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Orange Line")){
            line="Org";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL5),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Purple Line")){
            line="P";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL6),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Pink Line")){
            line="Pink";
            txtline.setTextColor(Color.parseColor("#FFFFFF"));
            txtdir.setTextColor(Color.parseColor("#FFFFFF"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL7),
                    PorterDuff.Mode.SRC_IN );
        }else if(TrainLinesActivity.lineselected[0].equals("Yellow Line")){
            line="Y";
            txtline.setTextColor(Color.parseColor("#232F3E"));
            txtdir.setTextColor(Color.parseColor("#232F3E"));
            loading.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this,R.color.colorL8),
                    PorterDuff.Mode.SRC_IN );
        }

        // Every route and amenity icon is hidden first, so only the tokens named for this station
        // become visible.
        ImageView lineRed=findViewById(R.id.lineRed);
        lineRed.setVisibility(View.GONE);
        ImageView lineBlue=findViewById(R.id.lineBlue);
        lineBlue.setVisibility(View.GONE);
        ImageView lineBrown=findViewById(R.id.lineBrown);
        lineBrown.setVisibility(View.GONE);
        ImageView lineGreen=findViewById(R.id.lineGreen);
        lineGreen.setVisibility(View.GONE);
        ImageView lineOrange=findViewById(R.id.lineOrange);
        lineOrange.setVisibility(View.GONE);
        ImageView linePink=findViewById(R.id.linePink);
        linePink.setVisibility(View.GONE);
        ImageView linePurple=findViewById(R.id.linePurple);
        linePurple.setVisibility(View.GONE);
        ImageView lineYellow=findViewById(R.id.lineYellow);
        lineYellow.setVisibility(View.GONE);
        LinearLayout lineAccess=findViewById(R.id.lineAccessible);
        lineAccess.setVisibility(View.GONE);
        LinearLayout lineParking=findViewById(R.id.lineParking);
        lineParking.setVisibility(View.GONE);
        LinearLayout lineAirport=findViewById(R.id.lineAirport);
        lineAirport.setVisibility(View.GONE);
        LinearLayout lineBuses=findViewById(R.id.lineBuses);
        lineBuses.setVisibility(View.GONE);

        String routes = RouteLineActivity.lineAndStationselected[3];
        // For example "Red,Brn,Access" shows the red and brown icons and the accessible row;
        // matching is exact and case-sensitive, so a token with spaces or an unlisted token is
        // ignored.
        String[] keyword = routes.split(",");
        for(int i=0; i<keyword.length;i++){
            if(keyword[i].equals("Red")){
                lineRed.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Blue")){
                lineBlue.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Brn")){
                lineBrown.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Green")){
                lineGreen.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Org")){
                lineOrange.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Pink")){
                linePink.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("P")){
                linePurple.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Y")){
                lineYellow.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Access")){
                lineAccess.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Parking")){
                lineParking.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Airport")){
                lineAirport.setVisibility(View.VISIBLE);
            }else if(keyword[i].equals("Buses")){
                lineBuses.setVisibility(View.VISIBLE);
            }
        }

        // execute runs doInBackground on a background thread with this URL as params[0]; the mapid
        // is the station id from lineAndStationselected[1].
        new JSONclass().execute("http://lapi.transitchicago.com/api/1.0/ttarrivals.aspx?key=YOUR_API_KEY&mapid="+RouteLineActivity.lineAndStationselected[1]+"&outputType=JSON");
    }

    /**
     * Only the back item is left visible on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_back).setVisible(true);
        menu.findItem(R.id.action_bus).setVisible(false);
        menu.findItem(R.id.action_train).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    /**
     * The settings and train items are consumed with no action; back returns to RouteLineActivity
     * and home to MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.action_train) {
            return true;
        }
        if (id == R.id.action_back) {
            // Emptying the ad container detaches the shared ad view so the next screen can add it;
            // finish drops this activity from the back stack.
            linearLayout.removeAllViews();
            Intent intent = new Intent(getApplicationContext(), RouteLineActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            linearLayout.removeAllViews();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        // Returning false lets the system handle items not matched above.
        return false;
    }

    /**
     * Runs on the UI thread from onPostExecute with the downloaded text, or null when the download
     * failed.
     */
    public void parsearJSON(String json){
        // A null result means the download threw, so the spinner is hidden and a toast is shown.
        if (json != null) {

            localjsonString = json;
            initList();

        } else {
            loading.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void initList(){

        JSONObject obj = null;
        try {
            obj = new JSONObject(localjsonString);
            JSONObject ctatt = obj.getJSONObject("ctatt");
            if (ctatt != null) {
                JSONArray eta = ctatt.getJSONArray("eta");
                // The first pass only counts matching arrivals so the arrays can be created at
                // exactly that size; the second pass fills them.
                int j=0;
                for (int i = 0; i < eta.length(); i++) {

                    JSONObject period = eta.getJSONObject(i);

                    if (period != null) {
                        // optString returns "" when "rt" is absent, so such entries never match a
                        // non-empty line code.
                        if(line.equals(period.optString("rt"))){ j++;}
                    }
                }
                array = new String[j][5];
                staNm = new String[j];
                destNm = new String[j];
                arrT = new String[j];
                trDr = new String[j];
                rt = new String[j];
                // j is reset and reused as the write index; because the second pass applies the
                // same filter, it ends equal to the count from the first pass.
                j=0;
                for (int i = 0; i < eta.length(); i++) {

                    JSONObject period = eta.getJSONObject(i);

                    if (period != null) {
                        if(line.equals(period.optString("rt"))){
                            staNm[j]=period.optString("staNm");
                            destNm[j]=period.optString("destNm");
                            // Expects an ISO-style timestamp such as "...T14:05:30": the text
                            // after "T" is "14:05:30" and substring(0,5) keeps "14:05"; a value
                            // without "T" or with fewer than five characters after it throws an
                            // exception that the JSONException handler does not catch.
                            arrT[j]=period.optString("arrT").split("T")[1].substring(0,5);
                            trDr[j]=period.optString("trDr");
                            rt[j]=period.optString("rt");
                            array[j][0] = staNm[j];
                            array[j][1] = destNm[j];
                            array[j][2] = arrT[j];
                            array[j][3] = trDr[j];
                            array[j][4] = rt[j];
                            j++;
                        }
                    }

                }

                // The spinner is hidden before either the list or the sorry layout is shown.
                loading.setVisibility(View.INVISIBLE);
                if(array.length>0) {

                    lv = findViewById(R.id.listView);
                    // The adapter receives the five parallel arrays directly, not the combined
                    // two-dimensional array.
                    TimeLineAdapter adapter = new TimeLineAdapter(this, staNm, destNm, arrT, trDr, rt);
                    lv.setAdapter(adapter);
                }else{
                    layout = findViewById(R.id.sorry);
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }catch(JSONException e){
            // Malformed JSON, or a missing "ctatt" object or "eta" array, ends here and shows the
            // sorry layout instead of a list.
            loading.setVisibility(View.INVISIBLE);
            layout = findViewById(R.id.sorry);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so it can write the activity's localjsonString and call
     * parsearJSON on it.
     */
    public class JSONclass extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;

            try {
                // params[0] is the single URL passed to execute in onCreate.
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                InputStream stream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine strips line terminators, so the lines are joined without newlines,
                // which does not change the meaning of JSON text.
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
                if (conn != null) {
                    conn.disconnect();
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

}
