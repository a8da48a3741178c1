/*
 * Creates any missing parent directories of a path and logs a failure.
 */
package com.ixtebex.util;

import java.io.File;

public class FileUtils {

    public static boolean createParentDirs(String file) {
        boolean ret = false;
        if (null != file) {
            File parentDir = new File(file).getAbsoluteFile().getParentFile();
            // Returns true if the parent already exists or was created, and returns false for null
            // input.
            if (parentDir.exists() || parentDir.mkdirs()) {
                ret = true;
            } else {
                Logger.error("can't create folder: [" + parentDir.getAbsolutePath() + "]");
            }
        }
        return ret;
    }
}
