/*
 * Callback passing an integer status and a title string to implementers.
 */
package com.mitabex.interfaces;

public interface GetPassUpdate {
    public void updateGetPassUpdate(int status, String title);
}
