/*
 * Drives the calculator activity under Robolectric through its keys and menus and checks what it
 * shows: results and their formatting, the error dialog, the advanced function keys, keyboard
 * paging and cursor keys, the first-start hint, the rating request, analytics hits and the
 * settings round trip. Each test starts its own activity. evaluate is the common step of typing an
 * expression, confirming it and reading the result field. changeSettings carries the activity
 * through the settings screen and back.
 */
package com.evtefen.evtefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evtefen.smartedittext.SmartEditText;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /** Presses the keys, separated by spaces, then OK, and reads the result. */
    private static String evaluate(Calculator calculator, String keys) {
        // Each space-separated token is one key, so multi-digit numbers are written digit by
        // digit, as in "1 0" for 10.
        Ui.press(calculator, keys.split(" "));
        Ui.press(calculator, "ButtonOK");
        return Ui.text(calculator, R.id.result);
    }

    @Test
    public void evaluatesTypedKeys() {
        Calculator calculator = Ui.start(Calculator.class);
        // The cases pin operator precedence (1+2*3 is 7, not 9), a space as thousands separator in
        // "1 024", angles in degrees since sin 30 gives 0.5, and eight decimals for pi.
        assertEquals("7", evaluate(calculator, "1 + 2 * 3"));
        assertEquals("3.5", evaluate(calculator, "7 / 2"));
        assertEquals("1 024", evaluate(calculator, "2 ^ 1 0"));
        assertEquals("0.5", evaluate(calculator, "sin 3 0"));
        assertEquals("3.14159265", evaluate(calculator, "pi"));
    }

    @Test
    public void ansIsThePreviousResult() {
        Calculator calculator = Ui.start(Calculator.class);
        evaluate(calculator, "1 + 2 * 3");
        // Ans holds 7 from the previous line, so 7 * 2 gives 14.
        assertEquals("14", evaluate(calculator, "Ans * 2"));
    }

    @Test
    public void variablesKeepTheirValue() {
        Calculator calculator = Ui.start(Calculator.class);
        // An assignment echoes itself as "a=5" rather than a number, and the variable stays
        // defined for the next input on the same activity.
        assertEquals("a=5", evaluate(calculator, "a = 5"));
        assertEquals("10", evaluate(calculator, "a * 2"));
    }

    @Test
    public void syntaxErrorsOpenTheErrorDialog() {
        Calculator calculator = Ui.start(Calculator.class);
        String[][] cases = {
                {") 2", "Can not match parantheses!"},
                {"2 + * 3", "Error near a multiplication"},
                {"5 ! ! !", "Too many consecutive factorials, use parentheses if necessary (e.g. (4!)!)"}};
        // Each bad input must open a dialog titled Syntax Error with its own message; six
        // backspaces then empty the field before the next case, more than the four keys any case
        // typed.
        for (String[] wrong : cases) {
            evaluate(calculator, wrong[0]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Syntax Error", shadowOf(dialog).getTitle().toString());
            assertEquals(wrong[1], shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            Ui.press(calculator, "ButtonBsp", "ButtonBsp", "ButtonBsp", "ButtonBsp", "ButtonBsp", "ButtonBsp");
        }
        // OK on the emptied field yields 0, which shows the backspaces cleared every case.
        Ui.press(calculator, "ButtonOK");
        assertEquals("0", Ui.text(calculator, R.id.result));
    }

    @Test
    public void functionKeys() {
        Calculator calculator = Ui.start(Calculator.class);
        // btn_right leaves the exponent so "− 2" is not raised too; the root of x^2 - 2 is √2 ≈
        // 1.414214, shown to six decimals.
        assertEquals("1.414214", evaluate(calculator, "solve X ^ 2 btn_right − 2"));
        assertEquals("3*x^2", evaluate(calculator, "diff X ^ 3"));
        // The integral of x^2 from 0 to 3 is 27/3 = 9.
        assertEquals("9", evaluate(calculator, "int X ^ 2 btn_right , 0 , 3"));
        // The third-order series of sin x about 0 is x − x^3/3!, printed unsimplified with the
        // zero constant and the (-1) factor.
        assertEquals("0+x+(-1)*x^3/3!", evaluate(calculator, "taylor sin X ) , 0 , 3"));
        // The expected numbers match a one-term series over [0, 2π]: for x the mean is π, the
        // cosine coefficient 0 and the sine coefficient -2; for x^2 they are 4π^2/3, 4 and -4π.
        assertFourier(evaluate(calculator, "fourier X , 1"), Math.PI, 0, -2);
        assertFourier(evaluate(calculator, "fourier X ^ 2 btn_right , 1"), 4 * Math.PI * Math.PI / 3, 4, -4 * Math.PI);
        assertEquals("0.5", evaluate(calculator, "sin 3 0"));
        // gcd(12, 18) = 6, C(5,2) = 10, P(5,2) = 20, 5! = 120, 7 mod 3 = 1 and floor(2.5) = 2.
        assertEquals("6", evaluate(calculator, "gcd 1 2 , 1 8"));
        assertEquals("10", evaluate(calculator, "nCr 5 , 2"));
        assertEquals("20", evaluate(calculator, "nPr 5 , 2"));
        assertEquals("120", evaluate(calculator, "5 !"));
        assertEquals("1", evaluate(calculator, "mod 7 , 3"));
        assertEquals("2", evaluate(calculator, "floor 2 . 5"));
    }

    /** The constant, cosine and sine coefficients of a one-term series, to 8 digits. */
    private static void assertFourier(String series, double... coefficients) {
        // Group 1 is the constant before the first plus, groups 2 and 3 the cosine and sine
        // coefficients, with optional parentheses around them so a bracketed negative such as (-2)
        // also matches.
        Matcher terms = Pattern.compile("(.*?)\\+\\(?([^()]*)\\)?\\*cos\\(1\\*x\\)\\+\\(?([^()]*)\\)?\\*sin\\(1\\*x\\)").matcher(series);
        assertTrue(series, terms.matches());
        for (int i = 0; i < 3; i++) {
            // The tolerance is relative with a floor of 1e-7, e.g. 1e-7 absolute for the zero
            // coefficient and about 1.26e-6 for -4π.
            assertEquals(series, coefficients[i], Double.parseDouble(terms.group(i + 1)), 1e-7 * Math.max(1, Math.abs(coefficients[i])));
        }
    }

    @Test
    public void keyboardPagesAndKeys() {
        Calculator calculator = Ui.start(Calculator.class);
        ViewPager pager = (ViewPager) calculator.findViewById(R.id.pager);
        StripView strip = (StripView) calculator.findViewById(R.id.stripIndicator);
        Ui.swipe(calculator, pager, 1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, strip.getSelectedPage());
        // After the swipe the pager stands on page 2; a function key such as sin brings both the
        // pager and the strip indicator back to page 1.
        Ui.press(calculator, "sin");
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, strip.getSelectedPage());

        SmartEditText field = (SmartEditText) calculator.getWindow().getCurrentFocus();
        Ui.press(calculator, "1 2 3 4 5 6 7 8 9".split(" "));
        // A 50 ms tap on backspace removes a single digit.
        Ui.tap(calculator, Ui.findKey(calculator, "ButtonBsp"), 50);
        assertEquals("sin(12345678", field.getText());
        // Held for 850 ms, backspace repeats and removes three more digits, leaving 12345.
        Ui.tap(calculator, Ui.findKey(calculator, "ButtonBsp"), 850);
        assertEquals("sin(12345", field.getText());
        // Holding left for 750 ms moves the cursor two places, so 9 lands between 3 and 4.
        Ui.tap(calculator, Ui.findKey(calculator, "btn_left"), 750);
        Ui.press(calculator, "9");
        assertEquals("sin(123945", field.getText());
        // A short tap on right moves one place, past the 4, so 0 goes in before the final 5.
        Ui.tap(calculator, Ui.findKey(calculator, "btn_right"), 50);
        Ui.press(calculator, "0");
        assertEquals("sin(1239405", field.getText());

        // The hardware Enter key evaluates like OK: 1239405° reduces to 285°, and sin 285° = -sin
        // 75° ≈ -0.96592583.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("-0.96592583", Ui.text(calculator, R.id.result));

        shadowOf(calculator).clickMenuItem(R.id.mn_it_graph);
        assertEquals(GraphMenu.class.getName(), shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapHintOnFirstStartOnly() {
        Calculator calculator = Ui.startUntouched(Calculator.class, null);
        TapView hint = tapHint(calculator);
        // On a first start the hint is visible until the first touch, here on the result field,
        // hides it.
        assertEquals(View.VISIBLE, hint.getVisibility());
        Ui.tap(calculator, calculator.findViewById(R.id.result), 50);
        assertEquals(View.GONE, hint.getVisibility());
        // Once dismissed it is remembered, so the next start adds no hint at all and tapHint
        // returns null.
        assertNull(tapHint(Ui.startUntouched(Calculator.class, null)));

        // Clearing the activity's preferences with commit, which writes at once, makes the next
        // start a first start again; changing the keyboard page must then also hide the hint.
        calculator.getPreferences(0).edit().clear().commit();
        calculator = Ui.startUntouched(Calculator.class, null);
        ((ViewPager) calculator.findViewById(R.id.pager)).setCurrentItem(0);
        Ui.settle(calculator);
        assertEquals(View.GONE, tapHint(calculator).getVisibility());
    }

    /**
     * Searches the views under CalculatorTop for the first TapView; null means no hint view was
     * added.
     */
    private static TapView tapHint(Calculator calculator) {
        for (View view : Ui.all(calculator.findViewById(R.id.CalculatorTop))) {
            if (view instanceof TapView) {
                return (TapView) view;
            }
        }
        return null;
    }

    @Test
    public void asksForARatingOnceAWeekAfterInstall() {
        Application app = RuntimeEnvironment.getApplication();
        // 7 * 24 * 3600 * 1000L is 604,800,000 ms, an install time exactly one week back, which
        // the start must treat as due for the rating request.
        app.getSharedPreferences("Calculator", 0).edit()
                .putLong("ratehelper.install_time", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L).commit();
        // With checkActivities on, starting an intent no activity resolves throws, so a browser
        // entry is registered for the store link the positive button opens.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evtefen.evtefen"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        Calculator calculator = Ui.start(Calculator.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_rating), shadowOf(dialog).getMessage().toString());
        // Accepting opens the store page; the started intent's data must equal the registered
        // link.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(calculator);
        assertEquals(web.getData(), shadowOf(calculator).getNextStartedActivity().getData());

        // reset forgets the last dialog, so a null below means this second start showed none.
        ShadowAlertDialog.reset();
        Ui.start(Calculator.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unlicensedUsersGetTheBannerPathAndAnalytics() {
        Calculator calculator = Ui.start(Calculator.class);
        // isPremium is static and false for an unlicensed run; the loading view then shows while
        // the ad frame stays gone.
        assertFalse(Calculator.isPremium);
        assertEquals(View.VISIBLE, calculator.findViewById(R.id.calculator_loading).getVisibility());
        assertEquals(View.GONE, calculator.findViewById(R.id.adframe).getVisibility());
        Ui.press(calculator, "sin");
        // Hits are maps of Measurement Protocol parameters: &t is the hit type, &cd the screen
        // name, &ea the event action and &el its label; the first hit is the screen view and the
        // last the sin key press.
        Tracker tracker = ((Evtefen) calculator.getApplication()).getTracker();
        assertEquals("/Calculator", tracker.sent.get(0).get("&cd"));
        assertEquals("screenview", tracker.sent.get(0).get("&t"));
        Map<String, String> key = tracker.sent.get(tracker.sent.size() - 1);
        assertEquals("FunctionBtn", key.get("&ea"));
        assertEquals("sin", key.get("&el"));
        assertTrue(FirebaseAnalytics.getInstance(calculator).events.contains("key_pressed"));
    }

    @Test
    public void settingsReachTheCalculator() {
        // A static field keeps its value across tests in the same JVM, so it is reset before the
        // first start.
        ThemedActivity.prefs = null;
        Calculator calculator = Ui.start(Calculator.class);
        // Dark at place 1 with flat input switched on: the keys appear as the flat text 1/2+1/3
        // and give 5/6 ≈ 0.83333333.
        calculator = changeSettings(calculator, 1, "Dark");
        assertEquals(R.style.EvtefenMaterial_Dark, (int) shadowOf(calculator).callGetThemeResId());
        Ui.press(calculator, "1 / 2 + 1 / 3".split(" "));
        assertEquals("1/2+1/3", ((SmartEditText) calculator.getWindow().getCurrentFocus()).getText());
        Ui.press(calculator, "ButtonOK");
        assertEquals("0.83333333", Ui.text(calculator, R.id.result));

        // Light at place 0 with flat input switched back off: the same keys build nested
        // fractions, 1/(2 + 1/3) = 3/7 ≈ 0.42857143.
        calculator = changeSettings(calculator, 0, "Light");
        assertEquals(R.style.EvtefenMaterial_Light, (int) shadowOf(calculator).callGetThemeResId());
        assertEquals("0.42857143", evaluate(calculator, "1 / 2 + 1 / 3"));
    }

    /**
     * Opens Settings from the menu, picks the theme shown at that place of the list, switches
     * the flat input and goes back.
     */
    private static Calculator changeSettings(Calculator calculator, int choice, String theme) {
        shadowOf(calculator).clickMenuItem(R.id.mn_it_settings);
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        Ui.cover(calculator);
        SettingsActivity settings = Ui.start(SettingsActivity.class, intent);
        Ui.tap(settings, Ui.findText(settings, "Theme"), 50);
        AlertDialog themes = ShadowAlertDialog.getLatestAlertDialog();
        // The list order is checked before picking, so a change in the order fails here instead of
        // selecting the wrong theme.
        assertEquals(theme, ((TextView) themes.getListView().getChildAt(choice)).getText().toString());
        shadowOf(themes).clickOnItem(choice);
        Ui.settle(settings);
        Ui.tap(settings, Ui.findText(settings, "Flat input"), 50);
        // Up navigation must finish the settings screen.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        Ui.leave(settings);
        return (Calculator) Ui.uncover(calculator);
    }
}
