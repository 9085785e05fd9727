/*
 * Shows one alert for the bus route chosen earlier. It reads the route from
 * BusLinesActivity.lineselected and the alert fields from
 * BusNotificationsActivity.notificationSelected, so both static arrays must be filled before this
 * screen starts. onCreate moves the shared ad view into this layout, colours the route header and
 * joins the date and time fields into ranges. The home and back menu actions empty the ad layout,
 * start the main or alerts list screen, and finish this one.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BusNotificationDetailsActivity extends AppCompatActivity {
    /**
     * Holds the ad view, so the menu handler can detach it before leaving.
     */
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_notification_details);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloqueamos la orientacion de la pantalla (se mantendria siempre portrait aunque se gire el telefono)

        ImageButton img = findViewById(R.id.serviceType);
        img.setBackgroundResource(R.drawable.ic_directions_bus_36dp);

        linearLayout = findViewById(R.id.layad);

        // INICIO ANUNCIO
        //Add Ad Control to the layout--------------------------------------
        if (SplashScreenActivity.adView.getParent() != null) { // Si esta asignado el parent
            ((ViewGroup) SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView); // borramos la vista de ese parent
        }
        // The ad is one static view shared by all screens, and a view can have only one parent, so
        // it is removed from its previous parent before addView.
        linearLayout.addView(SplashScreenActivity.adView); // mostramos el anuncio
        // FIN ANUNCIO

        LinearLayout lineinfo = findViewById(R.id.lineinfo);
        // Color.parseColor throws IllegalArgumentException if the route's colour string cannot be
        // parsed.
        lineinfo.setBackgroundColor(Color.parseColor(BusLinesActivity.lineselected[2]));

        TextView txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);
        txtLine.setText("Route " + BusLinesActivity.lineselected[0]);
        txtDirection.setText(BusLinesActivity.lineselected[1]);

        TextView txtHeadline = findViewById(R.id.txtHeadline);
        TextView txtShortDescription = findViewById(R.id.txtShortDescription);
        TextView txtFullDescription = findViewById(R.id.txtFullDescription);
        TextView txtEventDate = findViewById(R.id.txtEventDate);
        TextView txtEventTime = findViewById(R.id.txtEventTime);
        TextView txtTime = findViewById(R.id.txtTime);

        txtHeadline.setText(BusNotificationsActivity.notificationSelected[0]);
        txtShortDescription.setText(BusNotificationsActivity.notificationSelected[1]);
        // Html.fromHtml turns the HTML into styled text, and toString keeps only the plain
        // characters, so markup and links are dropped.
        txtFullDescription.setText(Html.fromHtml(BusNotificationsActivity.notificationSelected[2]).toString());

        //mostramos los datos de la fecha de forma más maqueada
        String start_date = BusNotificationsActivity.notificationSelected[5];
        String end_date = BusNotificationsActivity.notificationSelected[6];
        // For example, start A and end B give "A - B", while an empty end or one equal to the
        // start leaves just A.
        if (!end_date.equals("") && !start_date.equals(end_date)) {
            start_date += " - " + end_date;
        }
        // A different end date is appended to the start date, as the end time is below.
        txtEventDate.setText(start_date);

        String start_time = BusNotificationsActivity.notificationSelected[7];
        // The end time is appended whenever it is non-empty, so an empty start time with end B
        // gives " - B".
        if (!BusNotificationsActivity.notificationSelected[8].equals("")) {
            start_time += " - " + BusNotificationsActivity.notificationSelected[8];
        }
        // Only when both times are empty does the string stay empty. The time label is then
        // hidden, while txtEventTime is still set to the empty string.
        if (start_time.equals("")) {
            txtTime.setVisibility(TextView.GONE);
        }
        txtEventTime.setText(start_time);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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

        // Settings and train are consumed without doing anything. Unknown items return false so
        // the default handling runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Detaching the ad first lets the next screen attach the same shared view to its
                // own layout.
                linearLayout.removeAllViews(); // quitamos el anuncio del layout antes de cambiar de activity
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainIntent);
                finish();
                return true;
            case R.id.action_back:
                linearLayout.removeAllViews(); // quitamos el anuncio del layout antes de cambiar de activity
                Intent notificationsIntent = new Intent(getApplicationContext(), BusNotificationsActivity.class);
                startActivity(notificationsIntent);
                finish();
                return true;
            case R.id.action_settings:
                return true;
            case R.id.action_train:
                return true;
            default:
                return false;
        }
    }
}
