/*
 * Base activity for calculator input screens, with a paged on-screen keyboard that edits whichever
 * SmartEditText has focus. setLayouts must run before onCreate, because onCreate reads layoutId,
 * layoutIds and defaultPage to build the pager, to size it from the default page's rows attribute
 * and to place the OK button. Key presses arrive at onButtonClick, including those from
 * LongPressTouchListener. Each one becomes an insert, a cursor move, a backspace or a submit.
 * onInput runs after edits while refreshOnInput is set, and the pager then returns to the default
 * page. Subclasses supply submit and may override onInput and backspace.
 */
package com.evtefen.evtefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.SizableFab;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evtefen.evtefen.util.Utils;
import com.evtefen.smartedittext.SmartEditText;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class InputBase extends ThemedActivity {

    protected boolean oldInput = false;
    /**
     * On key down, Enter submits and is consumed. Other keys are handed to the view first, so the
     * edit lands before onInput runs. Key-up events are left to default handling.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                submit();
                return true;
            } else if(event.getAction() == KeyEvent.ACTION_DOWN) {
                boolean ret = v.onKeyDown(keyCode, event);
                if(refreshOnInput) {
                    onInput();
                }
                return ret;
            } else {
                return false;
            }
        }
    };

    /**
     * Static, so the setting is shared by every input screen in the process; when it is false, key
     * presses and buttons do not call onInput.
     */
    public static boolean refreshOnInput = true;
    /**
     * When false, returnToDefaultPage leaves the pager on whatever page the user moved to.
     */
    public static boolean advancePage = true;

    private int layoutId;
    private int[] layoutIds;
    private int defaultPage;
    private ViewPager pager;

    private AlertDialog errorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId);

        // Only the first start tag, which is the root element of the default page's layout, is
        // read for its rows and cols attributes. Both fall back to 6 if the attribute is absent or
        // parsing fails.
        XmlResourceParser parser = getResources().getLayout(layoutIds[defaultPage]);
        int pagerRows = 6;
        int pagerCols = 6;
        try {
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    pagerRows = parser.getAttributeIntValue("http://schemas.android.com/apk/res-auto","rows", 6);
                    pagerCols = parser.getAttributeIntValue("http://schemas.android.com/apk/res-auto","cols", 6);
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e("ize","xml error",e);
        } catch (IOException e) {
            Log.e("ize","xml error",e);
        } finally {
            parser.close();
        }

        // set fab margins
        SizableFab ok = (SizableFab) findViewById(R.id.ButtonOK);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ok.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float density = Utils.getDensity(this);
        float okSize = ok.getSizeDimension();
        // Pager height is rows times the minimum button height plus 4 dp; for example, 6 rows of
        // 48 px at density 2 gives 288 + 8 = 296 px.
        int pagerHeight = Math.round(pagerRows * getResources().getDimension(R.dimen.calc_button_minheight) + density * 4);
        // Bottom margin is one row's height, minus half the fab size, minus 18 dp.
        lp.bottomMargin = Math.round((float) pagerHeight / pagerRows - okSize / 2 - 18 * density);

        int minPageMargin = getResources().getDimensionPixelSize(R.dimen.keyboard_fab_min_margin_right);
        // For example, a 1080 px width with 6 cols, a 112 px fab and density 2 gives 90 - 56 - 24
        // = 10, which is raised to minPageMargin if that is larger.
        lp.rightMargin = Math.max(
                Math.round(metrics.widthPixels * 1f / pagerCols / 2 - okSize / 2 - 12 * density),
                minPageMargin
        );
        ok.setCompatElevation(7 * density);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.error)
                .setTitle("Syntax Error")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        errorDialog = builder.create();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Snapshot of the preference, compared by settingsChanged so that onResume can recreate
        // the screen when the preference flips.
        oldInput = prefs.getBoolean("old_input_preference", false);


        StripView stripView = (StripView) findViewById(R.id.stripIndicator);
        // The strip shows one mark per keyboard page and follows page changes through the listener
        // added below.
        stripView.setCount(layoutIds.length);
        stripView.setSelected(defaultPage);

        // These calls give long-press repeat to buttons in the activity layout itself; buttons
        // inside pages get it in KeyboardFragment.
        setLongClickHandlerTo(findViewById(R.id.ButtonBsp));
        setLongClickHandlerTo(findViewById(R.id.btn_left));
        setLongClickHandlerTo(findViewById(R.id.btn_right));

        pager = (ViewPager) findViewById(R.id.pager);
        KeyboardPagerAdapter adapter = new KeyboardPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(defaultPage);

        pager.addOnPageChangeListener(stripView.getPageChangeListener());
        // Keeps up to two pages on each side alive, so switching pages does not inflate keyboards
        // again.
        pager.setOffscreenPageLimit(2);

        // Applies the height computed above, which the fab margins were also derived from.
        pager.getLayoutParams().height = pagerHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Every resume starts on the default keyboard page again.
        pager.setCurrentItem(defaultPage);
    }

    @Override
    protected boolean settingsChanged() {
        // Adds the input-style preference to the theme check, so a change from the value read at
        // creation forces recreation.
        return super.settingsChanged() || oldInput != prefs.getBoolean("old_input_preference", false);
    }

    protected abstract void submit();

    /**
     * Null views are skipped, so callers may pass lookups for buttons that a layout lacks. The
     * listener then produces clicks and repeats itself, routing them to onButtonClick.
     */
    public void setLongClickHandlerTo(View view) {
        if(view != null) {
            LongPressTouchListener listener = new LongPressTouchListener(this);
            view.setOnTouchListener(listener);
            view.setSoundEffectsEnabled(true);
        }
    }

    /**
     * Copies the resource ids out of the TypedArray, and any entry that is not a resource becomes
     * 0. Must be called before onCreate.
     */
    public void setLayouts(int layoutId, TypedArray layoutIds, int defaultPage) {
        this.layoutId = layoutId;
        this.layoutIds = new int[layoutIds.length()];
        for(int i = 0; i < this.layoutIds.length; ++i) {
            this.layoutIds[i] = layoutIds.getResourceId(i, 0);
        }
        this.defaultPage = defaultPage;
    }

    private class KeyboardPagerAdapter extends FragmentPagerAdapter {

        public KeyboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a fragment that inflates one layout id, in array order.
            return KeyboardFragment.newInstance(layoutIds[position]);
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

    }

    /**
     * The returned field is wired to keyListener, so Enter submits and typing triggers onInput.
     * setDisable2D follows the old-input flag, which is only read in onCreate.
     */
    protected SmartEditText createEditText() {
        SmartEditText field = new SmartEditText(this);
        field.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        field.setLongClickable(false);
        field.setOnKeyListener(keyListener);
        field.setBackgroundDrawable(null);
        field.setDisable2D(oldInput);

        int margin = getResources().getDimensionPixelSize(R.dimen.material_keyline_margin);
        // Only the horizontal padding is replaced; the field keeps its own top and bottom padding.
        field.setPadding(margin, field.getPaddingTop(), margin, field.getPaddingBottom());

        return field;
    }

    /**
     * Reuses the single dialog built in onCreate and replaces its message on each call.
     */
    public void showError(String message) {
        errorDialog.setMessage(message);
        errorDialog.show();
    }


    public void onButtonClick(View view) {
        onButtonClick(view, false);
    }

    /**
     * Returns early unless a SmartEditText has focus, so every press, OK included, is dropped
     * while another view holds focus.
     */
    public void onButtonClick(View view, boolean longClick) {
        View currentFocus = getCurrentFocus();
        if(!(currentFocus instanceof SmartEditText)) {
            return;
        }
        SmartEditText input = (SmartEditText) currentFocus;
        switch (view.getId()) {
            case R.id.ButtonOK:
                submit();
                break;
            case R.id.ButtonBsp:
                backspace(input, longClick);
                break;
            case R.id.btn_left:
                input.moveLeft();
                break;
            case R.id.btn_right:
                input.moveRight();
                break;
            // Inserts ^ and 2 as two separate inserts, then steps right once unless the cursor is
            // already at the end.
            case R.id.btn_xsquare:
                input.insert("^");
                input.insert("2");
                logButtonPress("Calculator", "FunctionBtn", "x^2");
                // Move right if not already at the end of the input string
                if(!input.isAtEnd()) {
                    input.moveRight();
                }
                if(refreshOnInput) {
                    onInput();
                }
                break;
            default:
                // Other buttons insert their trimmed label. For example, sin is logged as a
                // function and inserted as sin(, while 7 is inserted unchanged and not logged. pi,
                // Ans and labels containing an underscore get no parenthesis.
                String text = ((Button) view).getText().toString().trim();
                if(text.equals("X")) {
                    text = "x";
                }
                if(text.equals("solve") || text.equals("taylor") || text.equals("diff") || text.equals("int")) {
                    logButtonPress("Calculator", "AdvancedButton", text);
                } else if(text.length() > 0 && !Character.isDigit(text.charAt(0))) {
                    logButtonPress("Calculator", "FunctionBtn", text);
                }
                if(text.length() > 1 && !text.equals("pi") && !text.equals("Ans") && !text.contains("_")) {
                    text += "(";
                }
                input.insert(text);
                if(refreshOnInput) {
                    onInput();
                }
        }
        // Every handled press except OK sends the pager back to the default page, including
        // presses that only move the cursor.
        if(view.getId() != R.id.ButtonOK) {
            returnToDefaultPage();
        }
    }

    /**
     * Hook run after each edit while refreshOnInput is true; it is empty here.
     */
    protected void onInput() {
    }

    /**
     * longClick is unused here. While a button is held, LongPressTouchListener repeats this call
     * every 100 ms with longClick set to true.
     */
    protected void backspace(SmartEditText input, boolean longClick) {
        input.backspace();
        if(refreshOnInput) {
            onInput();
        }
    }

    /**
     * Each press is reported three times: once as a hit built from category, type and content on
     * the application's tracker, and once each as the Firebase events select_content and
     * key_pressed.
     */
    public void logButtonPress(String category, String type, String content) {
        Tracker t = ((Evtefen) getApplication()).getTracker();
        t.a(new HitBuilders.a().a(category).b(type).c(content).a());


        Bundle analyticsEvent = new Bundle();
        analyticsEvent.putString("content_type", category);
        analyticsEvent.putString("item_id", content);
        getAnalytics().logEvent("select_content", analyticsEvent);

        Bundle analyticsKeyEvent = new Bundle();
        analyticsKeyEvent.putString("key", content);
        getAnalytics().logEvent("key_pressed", analyticsKeyEvent);
    }

    private void returnToDefaultPage() {
        if(advancePage) {
            pager.setCurrentItem(defaultPage);
        }
    }
}
