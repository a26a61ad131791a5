/*
 * Callback with a single method, onComplete, that takes and returns nothing.
 */
package com.pridarix.pridarix;

public interface SimpleCallback {
    void onComplete();
}
