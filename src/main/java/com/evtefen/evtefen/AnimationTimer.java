/*
 * Computes eased progress between 0 and 1 for an animation that runs forward or backward against
 * wall-clock time. start or reverse must be called first, and each one restarts the clock.
 * getProgress then passes elapsed time over duration through the interpolator for the current
 * direction.
 */
package com.evtefen.evtefen;

import android.view.animation.Interpolator;

public class AnimationTimer {

    private final long duration;
    private final Interpolator forwardInterpolator;
    private final Interpolator backwardInterpolator;

    private boolean forward = true;
    /**
     * The value -1 means the timer has not started, and getProgress rejects that state.
     */
    private long startTime = -1;

    public AnimationTimer(long duration, Interpolator forwardInterpolator, Interpolator backwardInterpolator) {
        this.duration = duration;
        this.forwardInterpolator = forwardInterpolator;
        this.backwardInterpolator = backwardInterpolator;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        forward = true;
    }

    public void reverse() {
        startTime = System.currentTimeMillis();
        forward = false;
    }

    public float getProgress() {
        if(startTime < 0) {
            throw new IllegalStateException("Animation hasn't started yet");
        }
        // Elapsed time over duration, capped at 1; for example, 150 ms into a 300 ms duration
        // gives 0.5.
        float rawProgress = Math.min(
                (float) (System.currentTimeMillis() - startTime) / duration,
                1
        );
        if(forward) {
            return forwardInterpolator.getInterpolation(rawProgress);
        } else {
            // Inverted, so that progress falls from 1 toward 0 as time passes.
            return 1 - backwardInterpolator.getInterpolation(rawProgress);
        }
    }

    public boolean isFinished() {
        return System.currentTimeMillis() - startTime >= duration;
    }

    public boolean isForward() {
        return forward;
    }
}
