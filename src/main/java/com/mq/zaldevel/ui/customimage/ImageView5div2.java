/*
 * Keeps the image's height tied to its width at 5:2. onMeasure passes the width spec through
 * unchanged and replaces the height spec with an exact size of width divided by 2.5.
 */
package com.mq.zaldevel.ui.customimage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageView5div2 extends AppCompatImageView{
    public ImageView5div2(Context context) {
        super(context);
    }

    public ImageView5div2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView5div2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 500 px width spec gives round(500 / 2.5) = 200 px exactly. The layout's own
        // height request is discarded.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.round(MeasureSpec.getSize(widthMeasureSpec) / 2.5f), MeasureSpec.EXACTLY));
    }
}
