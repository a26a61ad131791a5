/*
 * Orders panel items alphabetically by name, ignoring case, so "beta" sorts before "Gamma"; equal
 * names apart from case compare as 0.
 */
package com.pridarix.pridarix;

import java.util.Comparator;

class NameComparator implements Comparator<PanelItem> {
    final MainActivity owner;

    NameComparator(MainActivity parent) {
        owner = parent;
    }

    public int compareNames(PanelItem file1, PanelItem file2) {
        return file1.name.compareToIgnoreCase(file2.name);
    }

    @Override
    public int compare(PanelItem fileInfo1, PanelItem fileInfo2) {
        return compareNames(fileInfo1, fileInfo2);
    }
}
