// Stand-in for com.google.android.gms.maps.model.CustomCap of the Google Maps SDK (needs Google Play
// services, so not used here). This is a stand-in: a polyline end drawn with an image; it keeps the
// image only.
package com.google.android.gms.maps.model;

public final class CustomCap extends Cap {
    public final BitmapDescriptor bitmapDescriptor;

    public CustomCap(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
    }
}
