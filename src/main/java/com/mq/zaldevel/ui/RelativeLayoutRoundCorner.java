/*
 * Relative layout that clips its children's drawing to its bounds, with all four corners rounded
 * by a pixel radius from the dimen5dp resource.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vtg.app.mymytel.R;

/**
 * Relative layout whose content is clipped to rounded corners
 */
public class RelativeLayoutRoundCorner extends RelativeLayout {
    private float radius;
    private Path path = new Path();
    private RectF rect = new RectF();

    public RelativeLayoutRoundCorner(Context context) {
        super(context);
        radius = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
    }

    public RelativeLayoutRoundCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
    }

    public RelativeLayoutRoundCorner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = context.getResources().getDimensionPixelSize(R.dimen.dimen5dp);
    }

    /**
     * path is rebuilt for each new size and is the clip used in dispatchDraw. Resetting it first
     * keeps the old shape from staying in it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        rect.set(0, 0, w, h);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        path.close();
    }

    /**
     * Only the children are clipped, because the layout's own background is drawn before
     * dispatchDraw runs. save and restoreToCount confine the clip to this pass.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int i = canvas.save();
        try {
            canvas.clipPath(path);
        } catch (Exception e) {
            // draw without clipping if it fails
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(i);
    }

}
