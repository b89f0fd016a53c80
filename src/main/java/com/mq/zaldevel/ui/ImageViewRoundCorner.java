/*
 * Image view that clips its drawing to a rectangle with only the top two corners rounded by
 * radius, a pixel size taken from the dimen5dp resource. The bottom corners stay square.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.vtg.app.mymytel.R;

/**
 * Custom view for showing image rounded-corner
 */
public class ImageViewRoundCorner extends AppCompatImageView {
    private float radius;
    private Path path = new Path();
    private RectF rect = new RectF();

    public ImageViewRoundCorner(Context context) {
        super(context);
        radius = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
    }

    public ImageViewRoundCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
    }

    public ImageViewRoundCorner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
    }

    /**
     * Keeps path as the full-size rectangle with all four corners rounded. It is reset first so a
     * resize does not add a second shape.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        rect.set(0, 0, w, h);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restoreToCount limit the clip to this draw, so it does not affect what the
        // canvas draws after the image.
        int i = canvas.save();
        canvas.clipPath(getPath(radius, true, true, false, false));
        super.onDraw(canvas);
        canvas.restoreToCount(i);
    }

    /**
     * radii holds an x and y radius for each corner, in the order top-left, top-right,
     * bottom-right, bottom-left. With radius 10 and only the top flags set, it is
     * {10,10,10,10,0,0,0,0}. A new path and RectF are built on each call from the current width
     * and height.
     */
    private Path getPath(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        Path path = new Path();
        float[] radii = new float[8];
        if (topLeft) {
            radii[0] = radius;
            radii[1] = radius;
        }
        if (topRight) {
            radii[2] = radius;
            radii[3] = radius;
        }
        if (bottomRight) {
            radii[4] = radius;
            radii[5] = radius;
        }
        if (bottomLeft) {
            radii[6] = radius;
            radii[7] = radius;
        }
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        return path;
    }

}
