/*
 * Lets the user crop the image whose URI arrives as intent data, and returns the saved file's URI
 * with RESULT_OK. onStart loads the image into the CropImageView behind a progress bar. On
 * success, the EXIF orientation read from the file path that MediaStore reports for the URI is
 * applied as a rotation. The Done button crops the image and saves a PNG to a new file under the
 * app-private imageDir directory. Load and save failures show the same error message, and saving
 * with no image URI shows it without cropping.
 */
package com.mq.zaldevel.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class MyCropImageActivity extends AppCompatActivity {
    private CropImageView cropView;
    private View doneButton;
    private Uri imageUri;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        setupCropView();

        setupDoneButton();

        progressBar = (ProgressBar) findViewById(R.id.edit_avatar_progress_load_img);
    }

    /**
     * Runs after a successful load, so it first hides the progress bar. A null URI, a null path or
     * an IOException leaves the image unrotated.
     */
    private void applyExifRotation(Uri uri) {
        progressBar.setVisibility(View.GONE);
        if (uri == null) {
            return;
        }
        ExifInterface exifInterface = null;
        try {
            String path = getRealPathFromUri(this, uri);
            if (path == null) {
                return;
            }
            exifInterface = new ExifInterface(path);
        } catch (IOException e) { }

        if (exifInterface == null) {
            return;
        }

        // Only the three plain rotations turn the image; mirrored or transposed values fall to
        // default and leave it as loaded.
        final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_180D);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_270D);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loads again every time onStart runs, not only on first creation.
        loadImageFromIntent();
    }

    private void setupDoneButton() {
        doneButton = findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
    }

    private void setupCropView() {
        cropView = (CropImageView) findViewById(R.id.cropImageView);

        cropView.setCropMode(CropImageView.CropMode.CUSTOM);
        // Width to height is 3:2, and the output height comes from AppConstants.cropOutputHeight. For
        // example, a height of 600 gives a width of 900.
        cropView.setCustomRatio(3, 2);
        cropView.setOutputHeight(AppConstants.cropOutputHeight);
        cropView.setCompressFormat(Bitmap.CompressFormat.PNG);
    }

    private void loadImageFromIntent() {
        // Kept so saveCroppedImage can refuse to crop when there was no image.
        imageUri = this.getIntent().getData();
        if (imageUri == null) {
            showImageLoadError();
            return;
        }

        // Both load callbacks hide the bar again, the success path through applyExifRotation.
        progressBar.setVisibility(View.VISIBLE);

        cropView.startLoad(imageUri, new LoadCallback() {
            @Override
            public void onSuccess() {
                applyExifRotation(imageUri);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                showImageLoadError();
            }
        });
    }

    /**
     * Queries the MediaStore DATA column for the URI and reads the first row whose value is
     * non-null, stepping forward until the last row. It returns an empty string, never null, when
     * the query gives no cursor, the value is null, or any exception occurs. The cursor is closed
     * in every case.
     */
    public String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);

            if(cursor == null) {
                return "";
            }

            cursor.moveToFirst();
            int colIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // For example, with three rows whose first two DATA values are null, the loop stops on
            // the third row and returns its path.
            while ((colIdx == -1 || cursor.isNull(colIdx)) && !cursor.isLast()) {
                cursor.moveToNext();
            }
            String retVal = cursor.getString(colIdx);
            return retVal == null ? "" : retVal;
        } catch (Exception e) {
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows the loading indicator first, and every outcome hides it again. Only the save callback
     * ends the activity; the crop's own onSuccess does nothing, and either onError shows the save
     * error.
     */
    private void saveCroppedImage() {
        UiUtils.showLoading(this);
        if (imageUri == null) {
            UiUtils.hideLoading();
            showSaveError();
            return;
        }

        final Uri saveUri = createTempImageUri();
        cropView.startCrop(saveUri, new CropCallback() {
            @Override
            public void onError() {
                UiUtils.hideLoading();
                showSaveError();
            }

            @Override
            public void onSuccess(Bitmap inputBitmap) {
            }
        }, new SaveCallback() {
            @Override
            public void onSuccess(final Uri outputUri) {
                UiUtils.hideLoading();
                Intent resutlIntent = new Intent();
                resutlIntent.setData(outputUri);
                // Hands the saved file's URI back to the caller with RESULT_OK.
                MyCropImageActivity.this.setResult(RESULT_OK, resutlIntent);
                MyCropImageActivity.this.finish();
            }

            @Override
            public void onError() {
                UiUtils.hideLoading();
                showSaveError();
            }
        });
    }

    /**
     * Names the file with the current time in milliseconds followed by "temp_.tho", such as
     * 12345temp_.tho, in the app-private imageDir directory. A file already at that name is
     * deleted and recreated empty; otherwise no file is created here.
     */
    private Uri createTempImageUri() {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        String fileName = Calendar.getInstance().getTime().getTime() + "temp_.tho";
        File path = new File(directory, fileName);
        if (path.exists()) {
            path.delete();
            try {
                path.createNewFile();
            } catch (IOException ignored) {}
        }

        return Uri.fromFile(path);
    }

    private void showImageLoadError() {
        UiUtils.showError(MyCropImageActivity.this, getString(R.string.personal_info_v2_edit_crop_image_error));
    }

    private void showSaveError() {
        UiUtils.showError(MyCropImageActivity.this, getString(R.string.personal_info_v2_edit_crop_image_error));
    }
}
