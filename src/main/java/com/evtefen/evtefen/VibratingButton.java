/*
 * A Button that vibrates for 30 ms on each touch down while the static vibrationEnabled flag is
 * on, then continues with normal button handling. LongPressTouchListener also calls the static
 * vibrate helper for its own touch-down events.
 */
package com.evtefen.evtefen;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class VibratingButton extends Button {

    public static boolean vibrationEnabled = true;

    public VibratingButton(Context context) {
        super(context);
    }

    public VibratingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && vibrationEnabled) {
            VibratingButton.vibrate(getContext());
        }
        return super.onTouchEvent(event);
    }

    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(30);
    }
}
