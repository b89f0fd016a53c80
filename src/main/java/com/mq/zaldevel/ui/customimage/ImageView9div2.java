/*
 * Keeps the image's height tied to its width at 9:2. onMeasure passes the width spec through
 * unchanged and replaces the height spec with an exact size of width divided by 4.5.
 */
package com.mq.zaldevel.ui.customimage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView9div2 extends AppCompatImageView{
    public ImageView9div2(Context context) {
        super(context);
    }

    public ImageView9div2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView9div2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 450 px width spec gives round(450 / 4.5) = 100 px exactly. The layout's own
        // height request is discarded.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.round(MeasureSpec.getSize(widthMeasureSpec) / 4.5f), MeasureSpec.EXACTLY));
    }
}
