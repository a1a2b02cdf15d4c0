// Stand-in for the device's IDD store API (not available here). It serves the files of the folder
// that the system property "idd.files.dir" names, in name order; with the property unset, or
// naming no folder, there are no files, as on a phone without IDD data.
package com.sonyericsson.idd.api;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Iterates over the IDD files and returns their bytes. Each call sets the result that
 * getLatestResult() returns: 0 when it succeeded.
 */
public final class IddPrivate {

    /** The system property naming the folder that holds the IDD files. */
    public static final String FOLDER_PROPERTY = "idd.files.dir";

    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_SUCH_FILE = -2;
    public static final int RESULT_IO_ERROR = -3;

    private static volatile int sLatestResult = RESULT_OK;

    private IddPrivate() {
    }

    /**
     * @param previousId 0 to start, else the id the previous call returned
     * @return the id of the next file (ids start at 1), or -1 when there are no more files
     */
    public static int fileIteratorNext(int clientId, int previousId) {
        sLatestResult = RESULT_OK;
        if (previousId < 0 || previousId >= listFiles().size()) {
            return -1;
        }
        return previousId + 1;
    }

    public static int getLatestResult() {
        return sLatestResult;
    }

    /**
     * @return the bytes of the file as stored (gzipped or raw), or null when it can't be read
     */
    public static byte[] fileGet(int clientId, int fileId) {
        List<File> files = listFiles();
        if (fileId < 1 || fileId > files.size()) {
            sLatestResult = RESULT_NO_SUCH_FILE;
            return null;
        }
        try {
            byte[] data = Files.readAllBytes(files.get(fileId - 1).toPath());
            sLatestResult = RESULT_OK;
            return data;
        } catch (IOException e) {
            sLatestResult = RESULT_IO_ERROR;
            return null;
        }
    }

    private static List<File> listFiles() {
        List<File> result = new ArrayList<File>();
        String folder = readFolderProperty();
        if (folder == null || folder.isEmpty()) {
            return result;
        }
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return result;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                result.add(file);
            }
        }
        return result;
    }

    private static String readFolderProperty() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, FOLDER_PROPERTY);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
