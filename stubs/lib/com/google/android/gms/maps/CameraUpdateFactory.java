// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps SDK (needs Google
// Play services, so not used here). This is a stand-in: it computes the new camera position from
// the input (Web Mercator, 256 dp wide world at zoom 0), without drawing anything.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, d) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    /**
     * Centres the bounds and takes the greatest zoom at which they fit in a width x height pixel box
     * less padding pixels on each side. Tilt and bearing become 0.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((c, density) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) lngSpan += 360;
            double xFraction = lngSpan / 360;
            double yFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double worldPx = 256 * density;
            double zoomX = log2((width - 2.0 * padding) / (worldPx * xFraction));
            double zoomY = log2((height - 2.0 * padding) / (worldPx * yFraction));
            return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY), 0, 0);
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
