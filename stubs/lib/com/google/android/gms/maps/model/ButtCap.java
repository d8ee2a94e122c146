// Stand-in for com.google.android.gms.maps.model.ButtCap of the Google Maps SDK (needs Google Play
// services, so not used here). This is a stand-in: a flat polyline end (the default), plain state.
package com.google.android.gms.maps.model;

public final class ButtCap extends Cap {
    public ButtCap() {
    }
}
