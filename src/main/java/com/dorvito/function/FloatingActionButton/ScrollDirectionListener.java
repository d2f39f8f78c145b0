/*
 * Callback told when a scroll moves up or moves down.
 */
package com.dorvito.function.FloatingActionButton;

public interface ScrollDirectionListener {
    void onScrollUp();
    void onScrollDown();
}
