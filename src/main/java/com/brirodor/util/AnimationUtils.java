/*
 * Animates a View so that it slides and resizes at once, and can play the same motion backwards. A
 * caller fills a MoveViewModel through its setters with the view, the start and end sizes, the
 * start and end offsets and an optional listener. It then passes the model to moveViewWithScale,
 * which combines a scale and a translate into one AnimationSet and starts it on the view.
 */
package com.brirodor.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationUtils {

    private AnimationUtils() {
    }

    /**
     * Plays the scale and the translate together on view, which must already be set. The set runs 300
     * ms when isReversed is true and 400 ms otherwise.
     */
    public static void moveViewWithScale(MoveViewModel moveViewModel) {
        int duration = moveViewModel.isReversed ? 300 : 400;

        AnimationSet animSet = new AnimationSet(true);

        TranslateAnimation translate = new TranslateAnimation(moveViewModel.fromX, moveViewModel.toX, moveViewModel.fromY, moveViewModel.toY);
        translate.setDuration(duration);

        // The factor is the ratio of target size to start size: a view going from 200 to 100
        // pixels wide gets 0.5. Adding 0.0f forces float division, so a zero start width gives
        // Infinity or NaN instead of throwing.
        float xScaleFactor = (float) moveViewModel.toWidth / (0.0f + moveViewModel.fromWidth);
        float yScaleFactor = (float) moveViewModel.toHeight / (0.0f + moveViewModel.fromHeight);
        // With Animation.ABSOLUTE the 0.5 values are pixel offsets, so the view scales about a
        // point half a pixel from its top-left corner, not about its centre.
        ScaleAnimation scale = new ScaleAnimation(1f, xScaleFactor, 1f, yScaleFactor, Animation.ABSOLUTE, 0.5f, Animation.ABSOLUTE, 0.5f);
        scale.setDuration(duration);

        animSet.addAnimation(scale);
        animSet.addAnimation(translate);

        if (moveViewModel.isReversed) {
            animSet.setInterpolator(new ReverseInterpolator());
        }
        animSet.setAnimationListener(moveViewModel.animationListener);
        moveViewModel.view.startAnimation(animSet);
    }

    public static class ReverseInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float paramFloat) {
            // Maps the elapsed fraction t to 1 - t for t from 0 to 1, so 0.25 yields 0.75 and the
            // set runs from its end state back to its start.
            return Math.abs(paramFloat - 1f);
        }
    }


    public static class MoveViewModel {

        View view;
        int fromWidth;
        int fromHeight;
        int toWidth;
        int toHeight;
        float fromX;
        float fromY;
        float toX;
        float toY;
        Animation.AnimationListener animationListener;
        boolean isReversed = false;

        public MoveViewModel() {
        }

        public void setView(View view) {
            this.view = view;
        }

        public void setFromWidthHeight(int fromWidth, int fromHeight) {
            this.fromWidth = fromWidth;
            this.fromHeight = fromHeight;
        }

        public void setToWidthHeight(int toWidth, int toHeight) {
            this.toWidth = toWidth;
            this.toHeight = toHeight;
        }

        public void setFromAndXY(float fromX, float fromY) {
            this.fromX = fromX;
            this.fromY = fromY;
        }
        public void setToXAndY(float toX, float toY) {
            this.toX = toX;
            this.toY = toY;
        }
        public void setAnimationListener(Animation.AnimationListener animationListener) {
            this.animationListener = animationListener;
        }
    }

}
