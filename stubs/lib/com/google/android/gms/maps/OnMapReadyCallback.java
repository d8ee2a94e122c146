// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps SDK (needs Google
// Play services, so not used here). This is a stand-in: called with the stand-in map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
