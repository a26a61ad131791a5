/*
 * Resize handle positions: none, four corners and four edges.
 */
package com.pridarix.pridarix;

public enum ResizeDirection {
    NONE, NW, N, NE, E, SE, S, SW, W
}
