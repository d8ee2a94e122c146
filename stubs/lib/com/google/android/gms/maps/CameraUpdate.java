// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps SDK (needs Google Play
// services, so not used here). This is a stand-in: a change of the stand-in map's camera, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        /** The camera position after the change; density is the screen's pixels per dp. */
        CameraPosition apply(CameraPosition current, float density);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current, float density) {
        return change.apply(current, density);
    }
}
