package com.app.linphone;

import android.content.Context;

import org.linphone.core.LpConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The core's config, and the copying of raw resources to files LinphoneManager hands the core.
 */
public class ConfigUtils {

    public static LpConfig getConfig(Context context) {
        return LinphoneManager.getLinphoneCore().getConfig();
    }

    /**
     * Copies the raw resource to the file at path, replacing it.
     */
    public static void copyFromRaw(Context context, int rawResId, String path) throws IOException {
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
