// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK (needs Google Play
// services, so not used here). This is a stand-in: a marker of the stand-in GoogleMap, kept as plain
// state and drawn nowhere.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private boolean flat;
    private BitmapDescriptor icon;
    private float rotation;
    private String title;
    private float anchorU, anchorV;
    private boolean visible = true;
    private Object tag;

    /** Made by the stand-in GoogleMap.addMarker; owner is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        flat = options.isFlat();
        icon = options.getIcon();
        rotation = options.getRotation();
        title = options.getTitle();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
    }

    /** Takes the marker off its map. */
    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only (not in the real SDK): the icon last set. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
