/*
 * The permission check and provider choice run once, in the constructor, and their results stay in
 * fields that the getters return afterwards. Nothing updates them later, so a fresh reading needs
 * a new GPSTracker.
 */
package com.zaldemex.transitchicago;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * Reads the device's last known location through LocationManager, from GPS or else the network
 * provider. Without the location permission, or with both providers off, nothing is read and
 * canGetLocation() is false.
 */
public class GPSTracker {

    private final Context mContext;
    /**
     * Becomes true once any provider is enabled, even when that provider has no last fix; latitude
     * and longitude then stay 0.0.
     */
    boolean canGetLocation = false;
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        // Either permission is enough, so only when both are denied is nothing read.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // GPS is preferred: with GPS on the network provider is never asked, and with GPS off and
        // network on the network one is used.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider != null) {
            canGetLocation = true;
            // Only the cached last fix is read and no updates are requested, so the result may be
            // old or null.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the device's location settings.
     */
    public void showSettingsAlert() {
        // Needs a context that can show a dialog; Cancel only closes it.
        new AlertDialog.Builder(mContext)
                .setTitle("Location")
                .setMessage("Your location is not available. Do you want to open the location settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
