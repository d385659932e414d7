/*
 * Sets up the calculator screen on InputBase: keyboard pages, a SmartEditText placed first in the
 * input frame, and the result view. On submit() the field's plain text goes to Evaluator together
 * with the last result; a success replaces the shown result and empties the field, and a failure
 * shows the localized message. A swipe hint runs on first start and is removed on the first touch
 * or page change.
 */
package com.evtefen.evtefen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtefen.evtefen.util.LaunchHelper;
import com.evtefen.evtefen.util.LicenseChecker;
import com.evtefen.evtefen.util.TapHintAnimator;
import com.evtefen.smartedittext.SmartEditText;
import com.evtefen.starlight.Evaluator;
import com.evtefen.starlight.exception.StarlightException;

/**
 * The launcher: evaluates the formula typed into its field and shows the result. "Ans" stands for
 * the previous result.
 */
public class Calculator extends InputBase {

    /** True for users with a licence; they see no ads. */
    public static boolean isPremium = false;

    private SmartEditText field;
    private TextView resultView;
    private String previousResult;
    private TapHintAnimator tapHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keyboard pages must be handed over before super.onCreate(), and the array is recycled as
        // soon as setLayouts returns, so setLayouts must read what it needs at once.
        TypedArray pages = getResources().obtainTypedArray(R.array.calculator_keyboards);
        setLayouts(R.layout.calculator, pages, 1);
        pages.recycle();
        super.onCreate(savedInstanceState);

        // Re-read on every creation; the field is static so any screen can read it.
        isPremium = LicenseChecker.checkLicense(this);
        Evaluator.initialize(false);

        // Added at index 0 so the field comes before the input frame's other children.
        field = createEditText();
        ((ViewGroup) findViewById(R.id.input_frame)).addView(field, 0);
        field.requestFocus();
        resultView = (TextView) findViewById(R.id.result);

        if (LaunchHelper.isFirstStart(this)) {
            showTapHint();
        }
        RateHelper.create(this).maybeRequestRating();
        showBanner();
    }

    /** Shows how to swipe the keyboard, until the first touch or page change. */
    private void showTapHint() {
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Deferred with post() so the animator is built only after onCreate has returned.
        pager.post(new Runnable() {
            @Override
            public void run() {
                tapHint = new TapHintAnimator(Calculator.this, pager);
                tapHint.startAnimation();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The hint removes its own listener from the pager, which must not happen while
                // the pager calls its listeners.
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissTapHint();
                    }
                });
            }
        });
    }

    private void dismissTapHint() {
        // The null check lets both the touch path and the page-change path call this; only the
        // first call dismisses the hint.
        if (tapHint != null) {
            tapHint.dismiss();
            tapHint = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a first finger down dismisses the hint; the event is still dispatched, so the touch
        // also does its normal work.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dismissTapHint();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void submit() {
        try {
            // previousResult is null until the first success; the result is kept and the field
            // cleared only when evaluation succeeds, so a failed formula stays for editing.
            String result = Evaluator.evaluate(field.getText(), previousResult);
            previousResult = result;
            resultView.setText(result);
            field.clear();
        } catch (StarlightException e) {
            showError(e.toLocalizedMessage(getResources()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calculator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mn_it_graph) {
            startActivity(new Intent(this, GraphMenu.class));
            return true;
        } else if (item.getItemId() == R.id.mn_it_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
