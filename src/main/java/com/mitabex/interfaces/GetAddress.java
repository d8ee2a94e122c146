package com.mitabex.interfaces;

/**
 * The queried coordinates come back together with the resolved address string.
 */
public interface GetAddress {
	/**
	 * Gets back the string address for the given coordinates.
	 *
	 * @param lat     - latitude
	 * @param lng     - longitude
	 * @param address - address
	 */
	public void setaddress(double lat, double lng, String address);
}
