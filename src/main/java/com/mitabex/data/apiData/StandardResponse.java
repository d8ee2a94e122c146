/*
 * A minimal status and message pair. Its fields are package-private, so only classes in this
 * package can read them.
 */
package com.mitabex.data.apiData;

public class StandardResponse {
    String status;
    String message;
}
