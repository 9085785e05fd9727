/*
 * Lists the train lines from three fixed parallel arrays, with no download, through LinesAdapter.
 * A tap copies that row's name, colour and direction text into the static lineselected and opens
 * RouteLineActivity, finishing this screen. Back and home return to MainActivity. The shared ad
 * view is taken into this layout on open and released before either screen change.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import androidx.core.content.ContextCompat;

/**
 * Lists the eight train lines in their colours. A tap fills lineselected and opens
 * RouteLineActivity with that line's stations.
 */
public class TrainLinesActivity extends AppCompatActivity {

    /**
     * Holds 0 the line name, 1 its colour and 2 the direction text, read by RouteLineActivity and
     * the train screens after it.
     */
    public static String[] lineselected = {};

    LinearLayout linearLayout;
    ListView lv;

    /**
     * Index i of lines, colours and directions describe one line, so the three arrays must keep
     * the same length and order; index 0 gives Red Line, "#c60c30", "Howard - 95th/Dan Ryan".
     */
    String[] lines = {"Red Line", "Blue Line", "Brown Line", "Green Line", "Orange Line", "Purple Line", "Pink Line", "Yellow Line"};
    /**
     * Hex colour strings that LinesAdapter presumably parses; each must stay in a form
     * Color.parseColor accepts.
     */
    String[] colours = {"#c60c30", "#00a1de", "#62361b", "#009b3a", "#f9461c", "#522398", "#e27ea6", "#f9e300"};
    String[] directions = {"Howard - 95th/Dan Ryan", "O'Hare - Forest Park", "Kimball - Loop", "Harlem/Lake - Ashland/63rd - Cottage Grove",
            "Midway - Loop", "Linden - Howard - Loop", "54th/Cermak - Loop", "Dempster-Skokie - Howard"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_line);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Detach the shared ad view from its old parent first, since a View with a parent cannot
        // be added again.
        linearLayout = findViewById(R.id.layad);
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);

        ImageButton ib = findViewById(R.id.serviceType);
        ib.setBackgroundResource(R.drawable.ic_directions_train_36dp);
        findViewById(R.id.lineinfo).setBackgroundColor(ContextCompat.getColor(this, R.color.colorTrain));
        ((TextView) findViewById(R.id.txtLine)).setText("Train lines");

        lv = findViewById(R.id.listView);
        lv.setAdapter(new LinesAdapter(this, lines, colours, directions));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Builds a new array on each tap, so the next screen reads the values of the row
                // tapped last, with the indices 0 to 2 documented above.
                lineselected = new String[]{lines[i], colours[i], directions[i]};
                // Gives up the ad view before leaving so RouteLineActivity can attach it.
                linearLayout.removeAllViews();
                startActivity(new Intent(TrainLinesActivity.this, RouteLineActivity.class));
                // Finishing keeps this screen off the back stack; returning to it goes through the
                // menu, which starts a new instance.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the back item stays visible here.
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
}
