/*
 * Holds a mutable rectangle with a margin, tied to the connection object that created it.
 */
package com.pridarix.pridarix;

class PanelBounds {
    int height;
    int left;
    int margin;
    final EipmlConnection owner;
    int top;
    int width;

    PanelBounds(EipmlConnection taskEditor) {
        this.owner = taskEditor;
    }
}
