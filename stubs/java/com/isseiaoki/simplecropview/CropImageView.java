// Stand-in for simplecropview's CropImageView (com.isseiaoki:simplecropview, not served), a small
// working replacement written from MyCropImageActivity. It shows the picture read from a Uri, turns
// it, and crops the largest centred frame of the custom ratio (the frame cannot be dragged here),
// scales the crop to the output height and saves it in the compress format to a Uri. The work runs
// at once on the calling thread and the callbacks are called before the method returns.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        /** The frame has the ratio given to setCustomRatio. */
        CUSTOM
    }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Bitmap source;
    private CropMode cropMode = CropMode.CUSTOM;
    private int ratioX = 1;
    private int ratioY = 1;
    private int outputHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    /** The cropped picture is scaled to this height (0 keeps the frame's size). */
    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    /** Reads the picture at sourceUri through the ContentResolver and shows it. */
    public void startLoad(Uri sourceUri, LoadCallback callback) {
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            callback.onError();
            return;
        }
        source = bitmap;
        setImageBitmap(source);
        callback.onSuccess();
    }

    /** Turns the shown picture clockwise. */
    public void rotateImage(RotateDegrees degrees) {
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        setImageBitmap(source);
    }

    /** Crops the shown picture, hands it to cropCallback, then saves it to saveUri. */
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        if (source == null) {
            cropCallback.onError();
            return;
        }
        Bitmap cropped = crop();
        cropCallback.onSuccess(cropped);
        try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            if (!cropped.compress(compressFormat, 100, out)) {
                saveCallback.onError();
                return;
            }
        } catch (Exception e) {
            saveCallback.onError();
            return;
        }
        saveCallback.onSuccess(saveUri);
    }

    private Bitmap crop() {
        int width = source.getWidth();
        int height = source.getHeight();
        int frameWidth = width;
        int frameHeight = height;
        if (cropMode == CropMode.CUSTOM) {
            if ((long) width * ratioY > (long) height * ratioX) {
                frameWidth = Math.max(1, height * ratioX / ratioY);
            } else {
                frameHeight = Math.max(1, width * ratioY / ratioX);
            }
        }
        Bitmap frame = Bitmap.createBitmap(source, (width - frameWidth) / 2, (height - frameHeight) / 2,
                frameWidth, frameHeight);
        if (outputHeight <= 0) {
            return frame;
        }
        int outputWidth = Math.max(1, Math.round((float) outputHeight * ratioX / ratioY));
        return Bitmap.createScaledBitmap(frame, outputWidth, outputHeight, true);
    }
}
