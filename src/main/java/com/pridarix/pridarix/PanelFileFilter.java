/*
 * Accepts only file names ending in ".supp", ignoring the directory. The match is case-sensitive,
 * so "panel.SUPP" is rejected.
 */
package com.pridarix.pridarix;

import java.io.File;
import java.io.FilenameFilter;

class PanelFileFilter implements FilenameFilter {
    final MainActivity owner;

    PanelFileFilter(MainActivity aMainActivity) {
        this.owner = aMainActivity;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean result = filename.endsWith(".supp");

        return result;
    }
}
