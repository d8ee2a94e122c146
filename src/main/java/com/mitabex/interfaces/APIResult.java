/*
 * Callback contract reporting whether an operation succeeded, with a text message.
 */
package com.mitabex.interfaces;

public interface APIResult {
	void getResult(boolean success, String message);
}
