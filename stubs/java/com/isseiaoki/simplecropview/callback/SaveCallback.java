// Stand-in for simplecropview's SaveCallback (com.isseiaoki:simplecropview, not served). Written from
// MyCropImageActivity: CropImageView.startCrop reports where the cropped picture was saved.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
