/*
 * Filename filter that accepts only names starting with "TFR_" whose file was last modified more
 * than 86,400,000 ms, one day, before startTime.
 */
package com.pridarix.pridarix;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

class OldTempFileFilter implements FilenameFilter {
    final MainActivity activity;
    final long startTime;

    OldTempFileFilter(MainActivity activity, long startTime) {
            this.activity = activity;
            this.startTime = startTime;
    }

        @Override
        public boolean accept(File dir, String name) {
            if (name.startsWith("TFR_")) {
                // The age is read from the file of that name in the app's files directory;
                // lastModified returns 0 for a missing file, which counts as old.
                File f = new File(activity.getFilesDir() + File.separator + name);
                Date date = new Date(f.lastModified());
                if (startTime - date.getTime() > 86400000)
                    return true;
            }
            return false;
        }
    }
