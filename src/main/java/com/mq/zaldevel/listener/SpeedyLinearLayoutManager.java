/*
 * A LinearLayoutManager whose smooth scrolls move at a fixed time per pixel scaled by screen
 * density, with the scroll direction taken from this manager's own scroll vector.
 */
package com.mq.zaldevel.listener;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            //This controls the direction in which smoothScroll looks  
            //for your view  
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedyLinearLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            //This returns the milliseconds it takes to  
            //scroll one pixel.  
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is 5 / densityDpi ms, so one inch of travel takes 5 ms on any
                // screen; at 480 dpi a pixel takes about 0.0104 ms and 1000 px about 10.4 ms.
                return 5f / displayMetrics.densityDpi;
            }
        };

        // The target must be set before the scroller is started, since that is the position the
        // scroll runs to.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
