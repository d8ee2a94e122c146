// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK, a renderer that needs
// Google Play services (not available here, so the real one never hands over a map). This is a
// stand-in: it keeps its markers, polylines, camera position, style, padding and UI settings as
// plain state and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    /** Zoom range of a normal map; camera changes are clamped to it. */
    static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private final float density;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private MapStyleOptions mapStyle;
    private final int[] padding = new int[4];

    /** Made by the stand-in SupportMapFragment; density is the screen's pixels per dp. */
    GoogleMap(float density) {
        this.density = density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style; false when its JSON does not parse as a style array. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        if (style == null) return true;
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.apply(cameraPosition, density);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
        cameraPosition = new CameraPosition(p.target, zoom, p.tilt, p.bearing);
    }

    /** The stand-in has no animation: the camera is at the end position at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Stand-in only (not in the real SDK): the markers now on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in only (not in the real SDK): the polylines now on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in only (not in the real SDK): the style last set, or null. */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /** Stand-in only (not in the real SDK): left, top, right, bottom padding in pixels. */
    public int[] getPadding() {
        return padding.clone();
    }
}
