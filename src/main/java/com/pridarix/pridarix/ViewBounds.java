package com.pridarix.pridarix;

/**
 * Holds four edge coordinates, all starting at 0.
 */
class ViewBounds {
    final S7ConnectionControl owner;

    ViewBounds(S7ConnectionControl parent) {
        owner = parent;
    }

    int right;
    int top;
    int bottom;

    int left;
}
