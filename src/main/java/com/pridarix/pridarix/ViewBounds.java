package com.pridarix.pridarix;

/**
 * A parsed S7 address: area code, DB number, byte offset and bit, all starting at 0.
 */
class ViewBounds {
    final S7ConnectionControl owner;

    ViewBounds(S7ConnectionControl parent) {
        owner = parent;
    }

    int area;
    int dbNumber;
    int byteOffset;

    int bit;
}
