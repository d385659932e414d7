/*
 * Draws a tap indicator as three translucent concentric circles of one color, centred in the view.
 * getTapAnimation and getUntapAnimation return animator sets whose two value animators write
 * pulseRadius, ringOffset and the alpha values through shared update listeners. Each listener then
 * invalidates the view so that onDraw repaints. The tapped flag gates drawing: a pulse start turns
 * it on, and the untap pulse's end or the tap pulse's cancellation turns it off. Radii are in dp
 * and are multiplied by density when drawn.
 */
package com.evtefen.evtefen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.evtefen.evtefen.util.Utils;

public class TapView extends View {

    private final float density;

    /**
     * Animation state written by the update listeners and read by onDraw.
     */
    private float pulseRadius = 0f;
    private float ringOffset = 0f;
    private int innerAlpha;
    private int middleAlpha;
    private int outerAlpha;
    private final Paint paint = new Paint();

    private final float startRadius = 20;
    private final float middleStartRadius = 20;
    private final float middleEndRadius = 50;
    private final float ringStartRadius = 50;
    private final float ringMidRadius = 110;
    private final float ringEndRadius = 200;

    private boolean tapped = false;

    private final ValueAnimator.AnimatorUpdateListener pulseUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            // The pulse radius runs from 22 to 60 dp as the value goes from 0 to 1; for example,
            // 0.5 gives 41 dp.
            pulseRadius = 22 + value * 38;
            innerAlpha = 20;
            invalidate();
        }
    };

    private final ValueAnimator.AnimatorUpdateListener ringUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            // The offset spans 0 to 3 dp and the outer alpha spans 110 to 200; at 0.5 they are 1.5
            // dp and 155.
            ringOffset = value * 3;
            middleAlpha = 50;
            outerAlpha = (int) (110 + value * 90);
            invalidate();
        }
    };

    public TapView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(0xFFC2185B);
        density = Utils.getDensity(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!tapped) {
            return;
        }
        // The centre comes from the canvas size, so the circles stay centred at any view size.
        int centerX = canvas.getWidth() / 2;
        int centerY = canvas.getHeight() / 2;

        paint.setAlpha(innerAlpha);
        canvas.drawCircle(centerX,centerY, pulseRadius * density, paint);

        paint.setAlpha(middleAlpha);
        // This circle grows by twice the offset, from 20 to 26 dp, while the next one shrinks from
        // 20 to 17 dp.
        canvas.drawCircle(centerX,centerY,(middleStartRadius + (ringOffset * 2)) * density, paint);

        paint.setAlpha(outerAlpha);
        canvas.drawCircle(centerX,centerY,(middleStartRadius - ringOffset) * density, paint);
    }

    public Animator getTapAnimation() {
        ValueAnimator pulse = ValueAnimator.ofFloat(0f, 1f);
        pulse.setDuration(300);
        pulse.addUpdateListener(pulseUpdateListener);

        // Cancelling hides the indicator, but a normal end leaves tapped true, so the last frame
        // stays drawn until an untap animation runs.
        pulse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                tapped = false;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                tapped = true;
                invalidate();
            }
        });

        // The ring starts with the pulse but finishes after 100 ms of the pulse's 300.
        ValueAnimator ring = ValueAnimator.ofFloat(0f, 1f);
        ring.setDuration(100);
        ring.addUpdateListener(ringUpdateListener);

        AnimatorSet mainAnim = new AnimatorSet();
        mainAnim.play(pulse).with(ring);
        return mainAnim;
    }

    public Animator getUntapAnimation() {
        ValueAnimator pulse = ValueAnimator.ofFloat(1f, 0f);
        pulse.setDuration(300);
        pulse.addUpdateListener(pulseUpdateListener);
        pulse.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tapped = true;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tapped = false;
                invalidate();
            }
        });

        ValueAnimator ring = ValueAnimator.ofFloat(1f, 0f);
        ring.setDuration(100);
        ring.addUpdateListener(ringUpdateListener);
        // The 200 ms delay makes the ring contract during the last 100 ms of the 300 ms pulse, so
        // both finish together.
        ring.setStartDelay(200);

        AnimatorSet mainAnim = new AnimatorSet();
        mainAnim.play(pulse).with(ring);
        return mainAnim;
    }
}
