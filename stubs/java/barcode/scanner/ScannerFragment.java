// Stand-in for the camera QR/barcode scanner package barcode.scanner (not served; no camera here).
// Written from QrScanFragment: a fragment with a plain dark view instead of the camera preview. A
// frame handed to scanFrame (what the camera would deliver) is decoded with the served ZXing core
// and, while scanning, reported to the ScanCallback.
package barcode.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ScannerFragment extends Fragment {
    private ScanCallback scanCallback;
    private boolean scanning = true;

    public void setScanCallback(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /** Frames handed in afterwards are ignored. */
    public void stopScanning() {
        scanning = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.DKGRAY);
        return preview;
    }

    /**
     * Stand-in only: a camera frame. Returns the decoded code, or null when scanning has stopped or
     * the frame holds no readable code. A decoded code goes to the callback (scale factor 1).
     */
    public Result scanFrame(Bitmap frame) {
        if (!scanning) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        }
        if (scanCallback != null) {
            scanCallback.onDecoded(result, frame, 1f);
        }
        return result;
    }
}
