/*
 * RecyclerView that never handles touch events itself.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewNotClickable extends RecyclerView {

    public RecycleViewNotClickable(Context context) {
        super(context);
    }

    public RecycleViewNotClickable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecycleViewNotClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false without calling super means RecyclerView's own touch handling, such as drag
     * scrolling, does not run here, and the event is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
