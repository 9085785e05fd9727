/*
 * Displays one alert's headline, descriptions and event date and time, under a header for the
 * chosen train line. It reads two static arrays: TrainLinesActivity.lineselected for the line
 * name, color and direction, and NotificationsActivity.notificationSelected, which must be filled
 * with nine entries before launch. It also moves the shared SplashScreenActivity.adView into its
 * own layout. Each menu exit clears that layout before starting the next screen and finishing, so
 * the next activity can attach the ad view.
 */
package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationDetailsActivity extends AppCompatActivity {
    /**
     * Short line code picked in onCreate from the display name in lineselected[0]. Being static,
     * it keeps its last value across activities, and a name not in the chain leaves it unchanged.
     */
    public static String line = "";
    LinearLayout linearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        linearLayout = findViewById(R.id.layad);
        // An Android view can have only one parent, and addView throws IllegalStateException if
        // the ad view is still attached to the previous screen's layout. So it is detached first.
        if (SplashScreenActivity.adView.getParent() != null) {
            ((ViewGroup)SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView);
        }
        linearLayout.addView(SplashScreenActivity.adView);
        ImageButton serviceType = findViewById(R.id.serviceType);
        serviceType.setBackgroundResource(R.drawable.ic_directions_train_36dp);
        LinearLayout lineinfo = findViewById(R.id.lineinfo);
        // lineselected[1] must be a color string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException and the activity fails to start.
        lineinfo.setBackgroundColor(Color.parseColor(TrainLinesActivity.lineselected[1]));
        TextView txtLine = findViewById(R.id.txtLine);
        TextView txtDirection = findViewById(R.id.txtDirection);
        txtLine.setText(TrainLinesActivity.lineselected[0]);
        txtDirection.setText(TrainLinesActivity.lineselected[2]);
        // Maps each display name to a short code. Yellow Line gets dark text (#232F3E) and the
        // other seven listed lines get white. A name that matches none keeps the layout's default
        // text colors.
        if (TrainLinesActivity.lineselected[0].equals("Red Line")){
            line = "Red";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Blue Line")){
            line = "Blue";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Brown Line")){
            line = "Brn";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Green Line")){
            line = "G";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Orange Line")){
            line = "Org";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Purple Line")){
            line = "P";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Pink Line")){
            line = "Pink";
            txtLine.setTextColor(Color.parseColor("#FFFFFF"));
            txtDirection.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (TrainLinesActivity.lineselected[0].equals("Yellow Line")){
            line = "Y";
            txtLine.setTextColor(Color.parseColor("#232F3E"));
            txtDirection.setTextColor(Color.parseColor("#232F3E"));
        }

        TextView txtHeadline = findViewById(R.id.txtHeadline);
        TextView txtShortDescription = findViewById(R.id.txtShortDescription);
        TextView txtFullDescription = findViewById(R.id.txtFullDescription);


        TextView txtEventDate = findViewById(R.id.txtEventDate);
        TextView txtEventTime = findViewById(R.id.txtEventTime);
        TextView txtTime = findViewById(R.id.txtTime);

        txtHeadline.setText(NotificationsActivity.notificationSelected[0]);
        txtShortDescription.setText(NotificationsActivity.notificationSelected[1]);
        // Html.fromHtml followed by toString strips the markup, so only plain text is shown and
        // links or styling in the full description are lost.
        txtFullDescription.setText(Html.fromHtml(NotificationsActivity.notificationSelected[2]).toString());

        // Index 5 is the start date and index 6 the end date, as filled in NotificationsActivity's
        // item click. A different end date is appended, as the end time is below.
        String eventdate = NotificationsActivity.notificationSelected[5]; //inicio
        if (!NotificationsActivity.notificationSelected[6].equals("") && !eventdate.equals(NotificationsActivity.notificationSelected[6])){
                eventdate+= " - " + NotificationsActivity.notificationSelected[6]; //final
        }
        txtEventDate.setText(eventdate);

        // Unlike the date, the end time is appended whenever it is non-empty, even if it equals
        // the start. An empty start with an end of "x" gives " - x". When both are empty, the
        // txtTime view is hidden while txtEventTime is still set to the empty string.
        String eventtime = NotificationsActivity.notificationSelected[7]; //inicio
        if (!NotificationsActivity.notificationSelected[8].equals("")){
                eventtime+= " - " + NotificationsActivity.notificationSelected[8]; //final
        }
        if (eventtime.equals("")){
            txtTime.setVisibility(View.GONE);
        }
        txtEventTime.setText(eventtime);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Shares menu_main with other screens, so every item except back is hidden here.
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
                // Emptying the layout detaches the shared ad view before the list screen's
                // onCreate tries to add it.
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), NotificationsActivity.class));
                this.finish();
                return true;
            // The up arrow, shown with the home icon, goes to MainActivity rather than back to the
            // alerts list.
            case android.R.id.home:
                linearLayout.removeAllViews();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                this.finish();
                return true;
            case R.id.action_train:
                return true;
            // Returning false leaves other items to the default handling.
            default:
                return false;
        }
    }

}
