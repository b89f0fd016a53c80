// Stand-in for the camera QR/barcode scanner package barcode.scanner (not served; no camera here).
// Written from QrScanFragment: what the scanner reports for each decoded code.
package barcode.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface ScanCallback {
    /** A code was read from barcode, a frame scaled by scaleFactor from the camera's picture. */
    void onDecoded(Result result, Bitmap barcode, float scaleFactor);
}
