/*
 * Callback receiving distance, duration and an integer driver rate, plus a parameterless callAfter
 * hook.
 */
package com.mitabex.interfaces;

public interface DistanceMatrixInterface {
	void onDistanceCalled(double distValue, double durationValue,
						  int rateDriver);

	void callAfter();
}
