/*
 * Two bitmap helpers: one downloads and decodes an image from a URL, and the other reads an image
 * file's dimensions without decoding its pixels.
 */
package com.mq.zaldevel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getCanonicalName();

    /**
     * Blocks on network I/O. Returns null when opening, reading or decoding fails or memory runs
     * out, and for a malformed URL it also logs the URL.
     */
    public static Bitmap loadBitmapFromUrl(String sUrl) {
        Bitmap bitmapLoader = null;
        try (InputStream in = new URL(sUrl).openStream()) {
            bitmapLoader = BitmapFactory.decodeStream(in);
        } catch (IOException e2) {
            Logger.logException(TAG, e2);
            if (e2 instanceof MalformedURLException) Logger.error(TAG, "image url: " + sUrl);

        } catch (OutOfMemoryError e) {
            Logger.error(TAG, "OutOfMemoryError " + e.getMessage());
        }
        return bitmapLoader;
    }

    public static void getImageSize(String path, int[] size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. size needs
        // at least two slots, and it receives -1 values if the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
    }

}
