// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK (needs
// Google Play services, so not used here). This is a stand-in: it only keeps the image it was made
// from (a bitmap or a drawable resource id); nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in only (not in the real SDK): the bitmap it was made from, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only (not in the real SDK): the drawable resource id it was made from, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
