/*
 * Callbacks for setting pickup and drop coordinates and requesting a pickup address.
 */
package com.mitabex.interfaces;

public interface PickupDropSet {

    public void pickUpSet(double lat, double lng);

    public void dropSet(double lat, double lng);

    public void requestPickupAddress();
}
