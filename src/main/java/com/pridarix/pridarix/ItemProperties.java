package com.pridarix.pridarix;

/**
 * Attributes of an OPC UA node read for NodeAttributesDialog; a field stays null when its read
 * gave a bad status.
 */
class ItemProperties {
    String description;
    String value;
    /** "Read", "Write", "ReadWrite" or "". */
    String accessLevel;
}
