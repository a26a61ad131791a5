/*
 * Callback interface that reports which index the user selected.
 */
package com.pridarix.pridarix;

public interface IndexListener {
    void onIndexSelected(int selectedIndex);
}
