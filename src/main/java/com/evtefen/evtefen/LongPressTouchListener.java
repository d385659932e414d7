/*
 * Turns touches on a keyboard button into single clicks or repeated presses for InputBase. Touch
 * down posts a LONG_PRESS message due in 600 ms, vibrates if enabled and plays a click sound.
 * Release before then counts as a click. If the message fires first, RepeatHandler calls
 * repeatButton and reposts REPEAT every 100 ms. The pending messages are removed on up, on cancel
 * or on a move beyond the slop.
 */
package com.evtefen.evtefen;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class LongPressTouchListener implements View.OnTouchListener {

    /**
     * Squared so that moves can be compared without a square root: a 50 dp radius at density 2 is
     * 100 px, stored as 10000.
     */
    private final float touchSlopSquared;

    private float downX;
    private float downY;
    private long pressTime;
    private View pressedView;
    private boolean longPressed;
    private boolean pressActive;
    private InputBase inputActivity;
    private RepeatHandler repeatHandler;

    public LongPressTouchListener(InputBase inputActivity) {
        Resources resources = inputActivity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;
        this.inputActivity = inputActivity;
        touchSlopSquared = density * density * 50 * 50;
        repeatHandler = new RepeatHandler();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                pressActive = true;
                downX = x;
                downY = y;
                pressTime = event.getEventTime();
                pressedView = v;
                // The no-argument Handler binds to the looper of the thread that built this
                // listener, so the message runs there.
                repeatHandler.sendEmptyMessageDelayed(RepeatHandler.LONG_PRESS, 600);
                if(VibratingButton.vibrationEnabled) {
                    VibratingButton.vibrate(inputActivity);
                }
                v.playSoundEffect(SoundEffectConstants.CLICK);
                break;

            case MotionEvent.ACTION_CANCEL:
                // Clearing pressActive makes the shared release path below send no click.
                pressActive = false;
                // Fall through
            case MotionEvent.ACTION_UP:
                repeatHandler.removeMessages(RepeatHandler.LONG_PRESS);
                repeatHandler.removeMessages(RepeatHandler.REPEAT);
                long touchTime = event.getEventTime() - pressTime;
                // Only a short press that was not cancelled, dragged away or turned long counts as
                // a click; a long press has already cleared pressActive.
                if(pressActive && touchTime < 600) {
                    clickButton(v);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(pressActive || longPressed) {
                    float diffX = x - downX;
                    float diffY = y - downY;
                    // Dragging beyond the slop stops any pending long press and repeats, and it
                    // also prevents the click on release.
                    if(diffX * diffX + diffY * diffY > touchSlopSquared) {
                        repeatHandler.removeMessages(RepeatHandler.LONG_PRESS);
                        repeatHandler.removeMessages(RepeatHandler.REPEAT);
                        pressActive = false;
                        longPressed = false;
                    }
                }
                break;
        }

        // Returning false leaves the event to the view's own onTouchEvent.
        return false;
    }

    public void clickButton(View v) {
        inputActivity.onButtonClick(v, false);
    }

    public void repeatButton(View v) {
        inputActivity.onButtonClick(v, true);
    }

    private class RepeatHandler extends Handler {

        public static final int LONG_PRESS = 1;
        public static final int REPEAT = 2;

        public RepeatHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Marks the press as long, which rules out a click on release, then falls through
                // to repeat once immediately.
                case LONG_PRESS:
                    longPressed = true;
                    pressActive = false;
                    // Fall through
                case REPEAT:
                    if(longPressed) {
                        repeatButton(pressedView);
                        scheduleRepeat();
                    }
                    break;
            }
        }

        private void scheduleRepeat() {
            sendEmptyMessageDelayed(REPEAT, 100);
        }
    }
}
