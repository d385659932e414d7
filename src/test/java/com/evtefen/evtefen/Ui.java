package com.evtefen.evtefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Drives the app's screens as a user would: start, tap keys, read the screen. */
public final class Ui {

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private Ui() {
    }

    /**
     * Starts an activity as Android does, and touches its toolbar once, as a user does first.
     * Frames come only as time passes, so the endless tap hint of a first start does not keep
     * the main looper busy for ever.
     */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = startUntouched(activity, intent);
        tap(started, started.findViewById(R.id.toolbar), 50);
        return started;
    }

    public static <T extends Activity> T startUntouched(Class<T> activity, Intent intent) {
        ShadowChoreographer.setPaused(true);
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        settle(controller.get());
        return controller.get();
    }

    /** Leaves the activity as the back key would: pause, stop, destroy. */
    public static void leave(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /** Another screen comes over the activity: it pauses and stops. */
    public static void cover(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
    }

    /**
     * The screen above has gone: the activity restarts and resumes. Returns the activity shown
     * then, a new one if it recreated itself.
     */
    public static Activity uncover(Activity activity) {
        ActivityController<?> controller = CONTROLLERS.remove(activity);
        controller.restart().resume();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            // Robolectric's recreate asks for the new window's focus before the window's first
            // frame, which comes only as time passes; the new activity is resumed and shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            controller.windowFocusChanged(true);
        }
        CONTROLLERS.put(controller.get(), controller);
        settle(controller.get());
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    /** Lets a second pass on the main looper: layout, drawing, posted clicks, page scrolling. */
    public static void settle(Activity activity) {
        // Robolectric draws no frames; drawn frames let scrolling views (the pager) go on.
        View window = activity.getWindow().getDecorView();
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Taps each key, named by its text or its id name, swiping to its keyboard page first. */
    public static void press(Activity activity, String... keys) {
        for (String key : keys) {
            View button = findKey(activity, key);
            if (button == null) {
                throw new IllegalArgumentException("no key " + key);
            }
            ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
            if (pager != null && isDescendant(pager, button)) {
                pager.setCurrentItem(pageOf(pager, button), false);
                settle(activity);
            }
            tap(activity, button, 50);
        }
    }

    /** Presses the view for the given time at its centre, through the window. */
    public static void tap(Activity activity, View view, long millis) {
        // Robolectric's activity does not follow the window's focus by itself.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // time passes in steps, so that messages posted on the way (key repeats) run too
        for (long held = 0; held < millis; held += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        long up = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }

    /** Drags across the view by the given number of its widths to the left, as a swipe. */
    public static void swipe(Activity activity, View view, int pages) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        float x = at[0] + view.getWidth() * 0.9f;
        float distance = view.getWidth() * 0.8f * pages;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x - distance * step / 10, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x - distance, y, 0));
        settle(activity);
    }

    public static View findKey(Activity activity, String key) {
        int id = activity.getResources().getIdentifier(key, "id", activity.getPackageName());
        for (View view : all(activity.getWindow().getDecorView())) {
            if (view instanceof Button && ((Button) view).getText().toString().trim().equals(key)
                    || id != 0 && view.getId() == id) {
                return view;
            }
        }
        return null;
    }

    /** The first text view that shows this text. */
    public static View findText(Activity activity, String text) {
        for (View view : all(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The text of the TextView with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every view below the given one, itself first. */
    public static List<View> all(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    private static boolean isDescendant(View ancestor, View view) {
        return all(ancestor).contains(view);
    }

    private static int pageOf(ViewPager pager, View button) {
        FragmentActivity activity = (FragmentActivity) pager.getContext();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && isDescendant(page.getView(), button)) {
                // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"
                String tag = page.getTag();
                return Integer.parseInt(tag.substring(tag.lastIndexOf(':') + 1));
            }
        }
        return pager.getCurrentItem();
    }
}
