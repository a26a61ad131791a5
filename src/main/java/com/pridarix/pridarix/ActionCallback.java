/*
 * Declares a callback with a primary action and a secondary action.
 */
package com.pridarix.pridarix;

interface ActionCallback {
    void onPrimary();
    void onSecondary();
}
