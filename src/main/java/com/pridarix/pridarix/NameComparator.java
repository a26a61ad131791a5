package com.pridarix.pridarix;

import java.util.Comparator;

class NameComparator implements Comparator<PanelFileInfo> {
    final MainActivity owner;

    NameComparator(MainActivity parent) {
        owner = parent;
    }

    /**
     * Case is ignored, so "Panel" and "panel" compare as 0 and their relative order is not fixed
     * by this comparator.
     */
    public int compareNames(PanelFileInfo file1, PanelFileInfo file2) {
        return file1.name.compareToIgnoreCase(file2.name);
    }

    @Override
    public int compare(PanelFileInfo fileInfo1, PanelFileInfo fileInfo2) {
        return compareNames(fileInfo1, fileInfo2);
    }
}
