/*
 * Listener notified with the ScrollViewExt and its new and old scroll offsets.
 */
package com.mitabex.interfaces;

import com.mitabex.Widgets.ScrollViewExt;

public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);
}
