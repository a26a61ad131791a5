/*
 * Holds a mutable, untyped list, empty at first, together with the EipConnection it was created
 * for.
 */
package com.pridarix.pridarix;

import java.util.ArrayList;

class ListHolder {
    ArrayList items;
    final EipConnection owner;

    ListHolder(EipConnection panelSettingsData) {
        owner = panelSettingsData;
        items = new ArrayList();
    }
}
