/*
 * Picks a temporary directory and creates files in it. getTempDir prefers a folder on external
 * storage when storage is mounted and write permission is granted; otherwise it uses a tmp folder
 * under the internal files directory, creating the folder if needed. createTempFile builds a
 * millisecond-timestamp file there. createCameraImageFile works on its own and writes into the
 * public DCIM/Camera folder instead.
 */
package com.mq.zaldevel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StorageUtils {

    private static final String TAG = StorageUtils.class.getCanonicalName();

    private static String getExternalTempDir() {
        return Environment.getExternalStorageDirectory() + "/data/com.vtg.app.mymytel/tmp";
    }

    private static String getInternalTempDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/tmp";
    }

    /**
     * Get the folder path for temporary storage, this is external storage (with permission) as possible.
     */
    public static String getTempDir(Context context) {
        String path;
        // Checks WRITE_EXTERNAL_STORAGE; the external folder is used only when this is granted and
        // storage is mounted.
        int readStoragePermissionResult = ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent && readStoragePermissionResult == PackageManager.PERMISSION_GRANTED) {
            // using external storage permission
            path = getExternalTempDir();
        } else {
            // internal storage
            path = getInternalTempDir(context);
        }

        // try to create the folder if it does not exist
        final File folder = new File(path);
        // A failed mkdirs is only logged. The path is still returned, so creating a file there
        // later may throw IOException.
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.warn(TAG, "mkdirs failed");
        }

        return path;
    }

    /**
     * Creates an empty file we can freely write to.
     */
    public static File createTempFile(Context context, String extension) {
        String tempDir = getTempDir(context);
        // The file name is the current time in milliseconds, giving "<millis>.jpg", or
        // "<millis>.tmp" for a null extension. Two calls in the same millisecond get the same
        // name.
        String fileName = String.valueOf(System.currentTimeMillis());
        if (extension == null) extension = "tmp";

        String fullpath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fullpath = tempDir + "/" + fileName + "." + extension; // Android 7, API 24
        } else {
            fullpath = tempDir + "/" + fileName + "." + extension;
        }

        try {
            File file = new File(fullpath);
            // false means the file already existed, and it is still returned. An IOException, such
            // as a missing folder, returns null instead.
            if (!file.createNewFile()) {
                Logger.warn(TAG, "createNewFile failed");
            }
            return file;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static File createCameraImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        // File.createTempFile inserts random digits between prefix and suffix, giving
        // JPEG_<stamp>_<digits>.mq. It throws IOException if DCIM/Camera is missing or not
        // writable.
        return File.createTempFile(imageFileName, ".mq", storageDir);
    }
}
