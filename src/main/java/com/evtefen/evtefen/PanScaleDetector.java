/*
 * Wraps the platform pinch detector so that one stream of touch events drives both zooming and
 * panning. Each event goes to the scale detector first, when scaling is enabled. A single tracked
 * finger then turns down, move and up events into onDown, onPan and onUp calls on the same
 * listener that gets the scale callbacks. Pan deltas are only reported while no pinch is in
 * progress. lastX, lastY and pointerId carry the tracked finger's position from one event to the
 * next.
 */
package com.evtefen.evtefen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Like {@link ScaleGestureDetector}, but navigation by finger drag is converted to scrolling.
 */
public class PanScaleDetector extends ScaleGestureDetector {
    /**
     * Position of the tracked finger at the previous event, and each move reports the difference
     * from it. For example, lastX 100 and a move to 130 gives dx 30.
     */
    private float lastX;
    private float lastY;
    private ScaleListener listener;
    private boolean enabled = true;
    /**
     * Id of the finger followed for panning, or -1 between gestures. Ids stay stable across
     * events, while pointer indexes can shift when other fingers go down or up.
     */
    private int pointerId = -1;

    public PanScaleDetector(Context context, ScaleListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scaling is disabled, pan events still get through below. Each handled action sets
        // ret to true, so only unhandled actions return the scale detector's own result.
        boolean ret = (enabled ? super.onTouchEvent(event) : false);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            pointerId = event.getPointerId(0);
            listener.onDown(lastX);
            ret = true;
            break;
        case MotionEvent.ACTION_MOVE: {
            int pointerIndex = event.findPointerIndex(pointerId);
            float curX = event.getX(pointerIndex);
            float curY = event.getY(pointerIndex);
            // No pan is reported while two fingers are pinching, so a zoom does not also drag the
            // content.
            if (!isInProgress()) {
                listener.onPan(curX - lastX, curY - lastY, event.getX());
            }
            // The position is updated even when no pan was sent. Otherwise the first move after a
            // pinch would jump by the whole distance the finger covered during the pinch.
            lastX = curX;
            lastY = curY;
            ret = true;
            break;
        }
        case MotionEvent.ACTION_UP:
            pointerId = -1;
            listener.onUp();
            ret = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            pointerId = -1;
            ret = true;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            int pointerIndex = event.getActionIndex();
            int pointerId = event.getPointerId(pointerIndex);
            // When the tracked finger lifts, tracking moves to another finger that is still down:
            // index 1 if the lifted one was 0, otherwise index 0. The last position is reset to
            // that finger, so the next move does not jump.
            if (pointerId == this.pointerId) {
                int newIndex = pointerIndex == 0 ? 1 : 0;
                lastX = event.getX(newIndex);
                lastY = event.getY(newIndex);
                this.pointerId = event.getPointerId(newIndex);
            }
            ret = true;
        }

        return ret;
    }

    public static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public void onPan(float dx, float dy, float focusX) { }
        public void onDown(float focusX) { }
        public void onUp() { }
    }

    /**
     * The flag is stored before the check, so later events skip the scale detector even when this
     * throws.
     */
    public void setScalingEnabled(boolean enabled) {
        this.enabled = enabled;
        if (isInProgress() && !enabled) {
            throw new RuntimeException("Can not turn off scaling while scaling is in progress!");
        }
    }
}
