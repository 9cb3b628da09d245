/*
 * Two animation helpers that share a 300 ms duration and an optional three-method listener. The
 * first animates a view's layout width through a ValueAnimator that starts at once. The second
 * builds, but does not start, a translate animation that stays at its end point.
 */
package com.tortavo.classcommonlib.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimatorUtils {
    public interface OnAnimatorListener {
        public void onAnimationStart();

        public void onAnimationEnd();

        public void onAnimationRepeat();
    }

    /**
     * Duration in milliseconds for both helpers.
     */
    private static final int DURATION = 300;

    /** 把 view 的宽度从 from 动画变到 to（像素） */
    public static void startPropertyAnimation(final View view, int from, int to, final OnAnimatorListener listener) {
        // Width runs from `from` to `to` in whole pixels; e.g. 0 to 200 grows the view to 200 px
        // over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must already have layout params. They are changed in place and set
                // again, because setLayoutParams is what triggers the relayout.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        if (listener != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }

                // On cancel, Android's Animator also calls onAnimationEnd, so the listener still
                // gets its end call.
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat();
                }
            });
        }
        animator.start();
    }

    /** 平移动画，结束后停在终点 */
    public static Animation creatMoveAnimation(float fromX, float fromY, float toX, float toY, final OnAnimatorListener listener) {
        // X runs from 0 to toX - fromX, relative to the view's current place, while Y uses fromY
        // and toY as given. For example, fromX 100 and toX 300 give an X delta from 0 to 200.
        TranslateAnimation animation = new TranslateAnimation(0, toX - fromX, fromY, toY);
        animation.setDuration(DURATION);
        // fillAfter only keeps the view drawn at the end point; a view animation does not move its
        // layout position.
        animation.setFillAfter(true);
        if (listener != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat();
                }
            });
        }
        // Returned unstarted; the caller has to start it on a view.
        return animation;
    }
}
