package com.mitabex.util;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws routes on a map and moves markers smoothly. One route is kept at a time: drawing a new
 * one, or clearPolyline, removes the previous.
 */
public class MapAnimator {

    private static MapAnimator mapAnimator;
    private Polyline routePolyline;
    private ValueAnimator routeAnimator;

    private MapAnimator() {
    }

    public static MapAnimator getInstance() {
        if (mapAnimator == null) mapAnimator = new MapAnimator();
        return mapAnimator;
    }

    /**
     * Draws the route from src to dst and lets it grow along its points. A missing map or an
     * empty route draws nothing.
     */
    public void animateRoute(GoogleMap googleMap, LatLng src, LatLng dst, List<LatLng> polyline, Cap startCap, Cap endCap) {
        clearPolyline();
        if (googleMap == null || polyline == null || polyline.isEmpty()) return;
        final List<LatLng> points = new ArrayList<>();
        if (src != null) points.add(src);
        points.addAll(polyline);
        if (dst != null) points.add(dst);
        routePolyline = googleMap.addPolyline(new PolylineOptions()
                .add(points.get(0))
                .width(8)
                .color(Color.BLACK)
                .startCap(startCap)
                .endCap(endCap));
        final Polyline drawing = routePolyline;
        routeAnimator = ValueAnimator.ofInt(1, points.size());
        routeAnimator.setDuration(1000);
        routeAnimator.setInterpolator(new LinearInterpolator());
        routeAnimator.addUpdateListener(animation ->
                drawing.setPoints(new ArrayList<>(points.subList(0, (int) animation.getAnimatedValue()))));
        routeAnimator.start();
    }

    /**
     * Draws the route at once.
     */
    public void drawRoute(GoogleMap googleMap, List<LatLng> polyline) {
        clearPolyline();
        if (googleMap == null || polyline == null || polyline.isEmpty()) return;
        routePolyline = googleMap.addPolyline(new PolylineOptions().addAll(polyline).width(8).color(Color.BLACK));
    }

    public void clearPolyline() {
        if (routeAnimator != null) {
            routeAnimator.cancel();
            routeAnimator = null;
        }
        if (routePolyline != null) {
            routePolyline.remove();
            routePolyline = null;
        }
    }

    /**
     * Moves the marker to the position over half a second and turns it to the bearing.
     */
    public void animateMarker(final Marker marker, final LatLng to, float bearing) {
        if (marker == null || to == null) return;
        final LatLng from = marker.getPosition();
        marker.setRotation(bearing);
        if (from == null) {
            marker.setPosition(to);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
        });
        animator.start();
    }

    /**
     * Decodes an encoded polyline (the format of the Directions API's overview_polyline): each
     * coordinate is the difference from the previous one in 1e-5 degrees, zig-zag signed, in
     * 5-bit groups offset by 63. Returns null when the text is null or broken off.
     */
    public List<LatLng> decodePolyline(String encoded) {
        if (encoded == null) return null;
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    if (index >= len) return null;
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            }
            lat += value[0];
            lng += value[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
