// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps SDK
// (needs Google Play services, so not used here). This is a stand-in: the descriptors only keep
// their source.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
