// Stand-in for Google Play services maps (a renderer, not served here).
package com.google.android.gms.maps.model;

/** A default marker icon of one hue. */
public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
