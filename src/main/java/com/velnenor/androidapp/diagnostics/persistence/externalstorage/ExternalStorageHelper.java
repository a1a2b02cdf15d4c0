package com.velnenor.androidapp.diagnostics.persistence.externalstorage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Help class to handle the external storage
 * */
public class ExternalStorageHelper {

    /**
     * Whether the ExternalStorage is available or not
     */
    private boolean mExternalStorageAvailable = false;

    /**
     * whether the External Storage is writable or not
     */
    private boolean mExternalStorageWritable = false;

    public ExternalStorageHelper() {
        checkExternalStorageState();
    }

    /**
     * Method to cache the test result image
     *
     * @param context the context used to find the internal files directory
     * @param image the image bytes of the test result
     *
     * @return Uri of the cached file, or null if it could not be written
     */
    public Uri cacheImageTestResult(Context context, byte[] image) {
        Uri imageUri = null;
        FileOutputStream out = null;
        try {
            File cachePath;
            if (isExternalStorageWritable()) {
                cachePath = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/com.velnenor.androidapp" + ".diagnostics/cache");
            } else {
                cachePath = context.getFilesDir();
            }
            if (!cachePath.exists()) {
                if (!cachePath.mkdirs()) {
                    throw new IllegalArgumentException("could not create root folder");
                }
            }

            // create no media file required to e.g. prevent images from
            // showing up in the galery.
            File nomedia = new File(cachePath, ".nomedia");
            if (!nomedia.exists()) {
                if (!nomedia.createNewFile()) {
                    throw new IllegalArgumentException("Could not create no media file");
                }
            }

            // create the file for the test result image.
            File imageFile = new File(cachePath, "ImageTestResult.jpg");
            out = new FileOutputStream(imageFile);
            out.write(image);
            imageUri = Uri.parse("file://" + imageFile.getPath());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageUri;
    }

    /**
     * Method to check if the External Storage is available or not
     */
    private void checkExternalStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWritable = false;
        }
    }

    /**
     * Returns if the external storage is available
     */
    public boolean isExternalStorageAvailable() {
        return mExternalStorageAvailable;
    }

    /**
     * Returns if the external storage is writable
     */
    public boolean isExternalStorageWritable() {
        return mExternalStorageWritable;
    }

}
