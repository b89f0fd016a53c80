// Stand-in for simplecropview's LoadCallback (com.isseiaoki:simplecropview, not served). Written from
// MyCropImageActivity: CropImageView.startLoad reports whether the picture could be read.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
