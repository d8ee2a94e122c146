/*
 * Callback receiving a latitude and longitude pair as a location update.
 */
package com.mitabex.interfaces;

public interface DriverLocation {
	public void driverLocationUpdate(double latitude, double longitude);
}
