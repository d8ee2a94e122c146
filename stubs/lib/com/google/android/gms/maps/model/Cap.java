// Stand-in for com.google.android.gms.maps.model.Cap of the Google Maps SDK (needs Google Play
// services, so not used here). This is a stand-in: the kind of a polyline end, kept as plain state.
package com.google.android.gms.maps.model;

public class Cap {
    protected Cap() {
    }
}
