/*
 * Wraps a path string in a java.io.File; nothing is checked on disk.
 */
package nz.co.zenteto.dao;

import java.io.File;

public class FileHelper {

    public static File fromPath(String localFilePath) {
        return new File(localFilePath);
    }
}
