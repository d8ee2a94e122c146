/*
 * Callback signalling a network error state through one boolean flag.
 */
package com.mitabex.interfaces;

public interface NetworkInterface {

	void networkError(boolean value);

}
