// Stand-in for com.google.android.gms.maps.model.RoundCap of the Google Maps SDK (needs Google Play
// services, so not used here). This is a stand-in: a round polyline end, plain state only.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
    public RoundCap() {
    }
}
