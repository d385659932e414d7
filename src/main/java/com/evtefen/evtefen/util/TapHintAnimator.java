package com.evtefen.evtefen.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evtefen.evtefen.R;
import com.evtefen.evtefen.TapView;

/**
 * Helper class for initializing, starting and dismissing the tap-hint animation.
 */
public class TapHintAnimator {
    private final TapView tapView;
    private final AnimatorSet animatorSet;
    private final Rect bounds;
    private boolean cancelled = false;

    public TapHintAnimator(final Activity activity, final ViewPager pager) {
        // Determine the x and y coordinate for the tap hint start location
        int[] pagerLocation = new int[2];
        pager.getLocationOnScreen(pagerLocation);
        // Centre of the hint: half-way across and two thirds down the pager, in screen
        // coordinates. For example, a pager at y=100 with height 900 gives tapY=700.
        int tapX = pagerLocation[0] + pager.getWidth()/2;
        int tapY = pagerLocation[1] + pager.getHeight()*2/3;

        final float density = Utils.getDensity(activity);
        final int SIZE_DP = 60;    // Half the side length of the tap hint view
        // For example, at density 2.0 size is 120 px and the view is 240 px square.
        int size = (int)(SIZE_DP*density);
        bounds = new Rect(tapX - size, tapY - size, tapX + size, tapY + size);

        // Make the tap hint view the calculated size, and place the area from where the tap hint
        // starts flying horizontally at 1/3 of the calculator pager.
        final RelativeLayout.LayoutParams tapParams
                = new RelativeLayout.LayoutParams(2*size, 2*size);
        tapParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pager);
        tapParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Puts the view's centre one third of the pager height above its bottom. That is the same
        // height as tapY. For example, 900/3 - 120 = 180.
        tapParams.bottomMargin = pager.getHeight()/3 - size;

        // Create the tap hint view
        tapView = new TapView(activity);
        tapView.setLayoutParams(tapParams);
        ((ViewGroup)activity.findViewById(R.id.CalculatorTop)).addView(tapView);
        tapView.requestLayout();

        final float TAP_OVERLAY_ELEVATION_DP = 7;
        ViewCompat.setElevation(tapView, TAP_OVERLAY_ELEVATION_DP*density);

        // Attach on-page-changed listener for animating the tap hint view
        final ViewPager.OnPageChangeListener listener
                = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shifts the hint opposite to the page scroll so it moves with the content.
                tapView.setTranslationX(-positionOffsetPixels);
            }
        };
        pager.addOnPageChangeListener(listener);

        // Animator which scrolls the pager horizontally
        final float PIXELS_TO_SCROLL_DP = 75;
        ValueAnimator scrollAnimator
                = ValueAnimator.ofFloat(0, PIXELS_TO_SCROLL_DP*density);   // DP to scroll
        scrollAnimator.setDuration(600);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Use ViewPager's "fake dragging" feature to scroll horizontally
                if (!pager.isFakeDragging()) {
                    pager.beginFakeDrag();
                }
                // The animated value is the total distance. Subtracting the current scroll gives
                // the step for this frame.
                Float scrollBy = -(Float)animation.getAnimatedValue();
                pager.fakeDragBy(scrollBy + pager.getScrollX());
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pager.endFakeDrag();
            }
        });

        // Construct an AnimatorSet for playing the scrolling and tapping animations in the correct
        // order / at the correct time.
        animatorSet = new AnimatorSet();
        // Offsets from the set's start: tap at 0 ms, scroll at 250 ms for 600 ms, untap at 550 ms.
        animatorSet.play(scrollAnimator).after(250);                        // scroll start delay
        animatorSet.play(tapView.getTapAnimation()).after(0);
        animatorSet.play(tapView.getUntapAnimation()).after(550);           // untap start delay
        animatorSet.setStartDelay(200);     // start delay before the first animation begins

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Iterations after the first wait 1000 ms. The loop repeats through this listener
                // until cancelled.
                animatorSet.setStartDelay(1000);    // start delay before each next iteration
                if (!cancelled) {
                    animatorSet.start();
                } else {    // Cancelled
                    // dismiss() reaches here because cancel() also fires onAnimationEnd.
                    pager.removeOnPageChangeListener(listener);
                }
            }
        });
    }

    public void startAnimation() {
        animatorSet.start();
    }

    public void dismiss() {
        tapView.setVisibility(View.GONE);
        // Must be set before cancel(), since cancel() calls onAnimationEnd, which would otherwise
        // restart the loop.
        cancelled = true;
        animatorSet.cancel();
    }

    public Rect getBounds() {
        return bounds;
    }
}
