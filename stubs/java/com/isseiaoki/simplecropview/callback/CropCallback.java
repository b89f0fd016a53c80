// Stand-in for simplecropview's CropCallback (com.isseiaoki:simplecropview, not served). Written from
// MyCropImageActivity: CropImageView.startCrop hands it the cropped picture, or reports a failure.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
