package com.mq.zaldevel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button that also shows its word: the content description, drawn on a dark plate over its
 * shape through a bold text view, so the chosen Unicode or Zawgyi font applies. It grows to fit
 * the word. No default button style: the layout gives the shape.
 */
public class ImageButtonRobotoBold extends AppCompatImageButton {

    private TVRobotoBold word;

    public ImageButtonRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        word = new TVRobotoBold(context);
        word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        word.setTextColor(Color.WHITE);
        word.setBackgroundColor(0xA0000000);
        int padding = Math.round(2 * getResources().getDisplayMetrics().density);
        word.setPadding(padding, 0, padding, 0);
        setContentDescription(getContentDescription());
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        if (word != null) {
            word.setText(contentDescription);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        word.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(Math.max(getMeasuredWidth(), word.getMeasuredWidth()),
                Math.max(getMeasuredHeight(), word.getMeasuredHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = (right - left - word.getMeasuredWidth()) / 2;
        int y = (bottom - top - word.getMeasuredHeight()) / 2;
        word.layout(x, y, x + word.getMeasuredWidth(), y + word.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(word.getLeft(), word.getTop());
        word.draw(canvas);
        canvas.restore();
    }
}
