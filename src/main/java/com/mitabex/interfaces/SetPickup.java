/*
 * Callback handing a pickup address string to the implementer.
 */
package com.mitabex.interfaces;

public interface SetPickup {
    public void setPickupAddress(String address);
}
