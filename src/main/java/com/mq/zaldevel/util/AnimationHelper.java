/*
 * Builds and starts short view animations, plus one ValueAnimator that counts a number up. Each
 * public method puts fade, slide or scale steps into an AnimationSet and starts it on the view.
 * changeTextAnimated chains fadeOutSlideDown into fadeInWithDelay through an end listener, so the
 * text is swapped while it is hidden. Most entry points do nothing, or set the value directly,
 * below API 18 (JELLY_BEAN_MR2). The static enabled flag is state shared across calls, and it lets
 * the intro play once until it is set true again.
 */
package com.mq.zaldevel.util;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public final class AnimationHelper {

    private static String TAG = "ANIMATION";
    /**
     * Gates playIntroAnimation, which plays only while this is true and clears it on the way in.
     */
    public static boolean enabled = true;

    public static void playIntroAnimation(View view, View view1) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;

        if (view == null) return;
        if (!enabled) return;
        // Cleared before the animation starts, so a second call returns early, even while this
        // animation is still running.
        enabled = false;

        // Passing true makes every child animation share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // translate from bottom
        TranslateAnimation translate = new TranslateAnimation(0, 0, 72, 0);
        // Fill before and after keep the view 72 px low before the start and in place after the
        // end, so it does not jump when the 200 ms slide finishes before the 260 ms fade.
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        translate.setDuration(200);

        // fade in
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(260);

        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        animationSet.addAnimation(alpha);
        animationSet.addAnimation(translate);

        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);

        view.startAnimation(animationSet);
    }

    public static void scaleUp(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;

        if (view == null) return;
        // Grows to 120% around a pivot at half the width and 70% of the height, over 230 ms (200 +
        // 30). Fill after keeps the view enlarged until scaleDown runs.
        ScaleAnimation scaleUp = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
        scaleUp.setDuration(exampleAnimationDuration + 30);
        scaleUp.setFillAfter(true);
        view.startAnimation(scaleUp);
    }

    public static void scaleDown(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;

        if (view == null) return;
        // Reverse of scaleUp: shrinks from 120% back to 100% around the same pivot in 200 ms.
        ScaleAnimation scaleUp = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
        scaleUp.setDuration(exampleAnimationDuration);
        scaleUp.setFillAfter(true);
        view.startAnimation(scaleUp);
    }


    /**
     * currentValue is the text shown before the call, and it picks the transition used.
     */
    public static void changeTextAnimated(TextView textView, String value, String currentValue) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            textView.setText(value);
            textView.setVisibility(View.VISIBLE);
            return;
        }

        // No previous text: the new text is set while hidden and fades in after 230 ms, with no
        // fade-out.
        if (currentValue == null || currentValue.equals("")) {
            textView.setText(value);
            textView.setVisibility(View.INVISIBLE);
            fadeInWithDelay(textView, 230);
            return;
        }

        // Same text means no animation; value must not be null here, or equals throws.
        if (value.equals(currentValue)) return;


        // The old text fades and slides out first; only when that set ends is the text replaced
        // and faded back in, so the swap is never seen.
        fadeOutSlideDown(textView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.setText(value);
                fadeInWithDelay(textView, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private static void fadeInWithDelay(View view, int delayMillis) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        // 200 ms fade while the view slides 24 px down into place in 130 ms.
        alpha.setDuration(exampleAnimationDuration);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);
        animationSet.addAnimation(alpha);

        // slide down into place
        TranslateAnimation translate = new TranslateAnimation(0, 0, -24, 0);
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        translate.setDuration(130);

        animationSet.addAnimation(translate);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);

        // delayMillis postpones the start; fill-before holds alpha at 0 while the start is
        // pending.
        animationSet.setStartOffset(delayMillis);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible only when the delayed start fires.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

    private static void fadeOutSlideDown(View view, Animation.AnimationListener listener) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        // Fades out in 100 ms while sliding 24 px down in 110 ms. changeTextAnimated uses the
        // listener's end callback to swap the text.
        alpha.setDuration(statusAnimationDuration);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);

        animationSet.addAnimation(alpha);

        // slide down
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 24);
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        translate.setDuration(statusAnimationDuration + 10);

        animationSet.addAnimation(translate);
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(listener);
        view.startAnimation(animationSet);
    }


    /**
     * Fade-out length used by fadeOutSlideDown; its slide runs 10 ms longer.
     */
    private static final int statusAnimationDuration = 100;

    /**
     * Base duration for the fade-in and for both scale animations.
     */
    private static final int exampleAnimationDuration = 200; // 200

    /**
     * Counts the text from 0 up to mBalance over 600 ms, then shows value, the final text. When
     * animate is false, value is set at once.
     */
    public static void animateNumberText(final TextView view, final CharSequence value, long mBalance, boolean animate) {

        if (!animate) {
            view.setText(value);
            return;
        }

        if (mBalance == 0) mBalance = 0;

        // ofInt takes an int, so a balance above Integer.MAX_VALUE is capped: 5,000,000,000 counts
        // to 2,147,483,647 before value replaces it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) (mBalance > Integer.MAX_VALUE ? Integer.MAX_VALUE : mBalance));
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animator) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animator) {

                // The end and cancel callbacks both post value 16 ms later, so the final text
                // replaces the counter digits either way.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(value);
                    }
                }, 16);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animator) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(value);
                    }
                }, 16);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Fades out in 100 ms while sliding 150 px down in 150 ms; l receives the set's callbacks.
     * Fill after keeps the view hidden afterwards.
     */
    public static void hideWithListener(View view, Animation.AnimationListener l) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(100);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);
        animationSet.addAnimation(alpha);

        // slide down
        TranslateAnimation translate = new TranslateAnimation(0, 0, 0, 150);
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        translate.setDuration(150);
        animationSet.addAnimation(translate);

        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(l);
        view.startAnimation(animationSet);
    }

    /**
     * Opposite motion to hideWithListener: slides up from 150 px below in 180 ms while fading in
     * over 200 ms, and takes no listener.
     */
    public static void fadeInSlideUp(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        alpha.setFillBefore(true);
        alpha.setFillAfter(true);
        animationSet.addAnimation(alpha);

        // slide up
        TranslateAnimation translate = new TranslateAnimation(0, 0, 150, 0);
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        translate.setDuration(180);
        animationSet.addAnimation(translate);

        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

}
