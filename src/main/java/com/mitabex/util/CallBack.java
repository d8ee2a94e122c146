/*
 * Reports a call's outcome: success, a failed response, or a connection error.
 */
package com.mitabex.util;

public interface CallBack<T> {
    void success(T response);

    void responseFailure(T response);

    void connectionFailure(Throwable t);
}
