/*
 * Shows a view by animating its vertical offset from its full height down to zero over 300 ms,
 * reporting each step to an optional listener. hideImmediately instead hides the view at once and
 * reports 100. The view and listener are public fields read on every frame, so a listener set or
 * cleared mid-animation takes effect on the next frame.
 */
package calsatra.calls.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Slides a view in from the bottom; the listener gets the hidden share in percent (100 = hidden).
 */
public class SlideUp {

    public interface SlideListener {
        void onSlide(float percent);

        void onVisibilityChanged(int visibility);
    }

    public View view;
    public SlideListener slideListener;

    public SlideUp(View view) {
        this.view = view;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void hideImmediately() {
        view.setVisibility(View.GONE);
        if (slideListener != null) {
            slideListener.onSlide(100);
            slideListener.onVisibilityChanged(View.GONE);
        }
    }

    public void animateIn() {
        view.setVisibility(View.VISIBLE);
        if (slideListener != null) {
            slideListener.onVisibilityChanged(View.VISIBLE);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(100, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                // Percent maps linearly to offset: with a 400 px tall view, percent 25 puts it 100
                // px below its resting place, and 0 brings it fully home.
                view.setTranslationY(view.getHeight() * percent / 100);
                if (slideListener != null) {
                    slideListener.onSlide(percent);
                }
            }
        });
        animator.start();
    }
}
