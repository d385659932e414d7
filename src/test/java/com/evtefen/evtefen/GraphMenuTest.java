/*
 * Exercises the graph function list: its four rows f, g, h and k; editing a row through GraphInput
 * with a request code equal to the row index; rows kept in the "GraphMenu" preferences under v0,
 * v1 and so on; the per-row options to clear, copy and paste; and the Draw, Table, Help and home
 * actions. Results from GraphInput are handed to the menu through Robolectric's shadow, and
 * editRow performs that round trip.
 */
package com.evtefen.evtefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtefen.smartedittext.SmartEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GraphMenuTest {

    /**
     * Child 0 of a row is its function text, child 1 its options button; ListView children are the
     * rows on screen, so the index works while all four rows are visible.
     */
    private static View row(GraphMenu menu, int index, int child) {
        ListView list = (ListView) menu.findViewById(R.id.GraphMenuList);
        return ((ViewGroup) list.getChildAt(index)).getChildAt(child);
    }

    private static String rowText(GraphMenu menu, int index) {
        return ((TextView) row(menu, index, 0)).getText().toString();
    }

    /** Taps the row, types into GraphInput and hands its result back to the menu. */
    private static GraphInput editRow(GraphMenu menu, int index, String... keys) {
        Ui.tap(menu, row(menu, index, 0), 50);
        // The request code is the row index, so a result can be matched to its row.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(index, request.requestCode);
        GraphInput input = Ui.start(GraphInput.class, request.intent);
        Ui.press(input, keys);
        Ui.press(input, "ButtonOK");
        // A refused function keeps GraphInput open, so only a finished input has a result to hand
        // back; the input is returned either way for the caller to check.
        if (input.isFinishing()) {
            shadowOf(menu).receiveResult(request.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
            Ui.settle(menu);
        }
        return input;
    }

    @Test
    public void rowOpensTheInputAndTakesTheFunctionBack() {
        GraphMenu menu = Ui.start(GraphMenu.class);
        String[] headers = {"f(x)=", "g(x)=", "h(x)=", "k(x)="};
        for (int i = 0; i < 4; i++) {
            assertEquals(headers[i], rowText(menu, i));
            // Each row shows a drawable on its left side.
            assertNotNull(((TextView) row(menu, i, 0)).getCompoundDrawables()[0]);
        }
        Ui.tap(menu, row(menu, 1, 0), 50);
        GraphInput input = Ui.start(GraphInput.class, shadowOf(menu).getNextStartedActivityForResult().intent);
        // GraphInput takes its title and colours from the row it was opened for, here g.
        assertEquals("g(x)=", input.getTitle().toString());
        assertEquals(0xFF2196F3, ((ColorDrawable) input.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFF0D47A1, input.getWindow().getStatusBarColor());

        assertTrue(editRow(menu, 0, "X", "^", "2").isFinishing());
        assertEquals("f(x)=x^2", rowText(menu, 0));

        Ui.tap(menu, row(menu, 2, 0), 50);
        GraphInput refused = Ui.start(GraphInput.class, shadowOf(menu).getNextStartedActivityForResult().intent);
        SmartEditText field = (SmartEditText) refused.getWindow().getCurrentFocus();
        // Typing diff(x on the hardware keys gets past the function keys; OK must then refuse it
        // and name DIFF in the dialog.
        for (int key : new int[] {KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_F,
                KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, KeyEvent.KEYCODE_X}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        Ui.press(refused, "ButtonOK");
        assertFalse(refused.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The following expression could not be graphed: DIFF", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void rowsSurviveReopeningWithTheir2DContent() {
        GraphMenu menu = Ui.start(GraphMenu.class);
        // Row k keeps 1/x after the menu is left and started again; GraphInput then reloads it in
        // its bracketed form ((1)/(x)).
        editRow(menu, 3, "1", "/", "X");
        assertEquals("k(x)=1/x", rowText(menu, 3));
        Ui.leave(menu);
        menu = Ui.start(GraphMenu.class);
        assertEquals("k(x)=1/x", rowText(menu, 3));
        Ui.tap(menu, row(menu, 3, 0), 50);
        GraphInput input = Ui.start(GraphInput.class, shadowOf(menu).getNextStartedActivityForResult().intent);
        assertEquals("((1)/(x))", ((SmartEditText) input.getWindow().getCurrentFocus()).getText());
    }

    /** Opens the row's context menu with its extra button and picks an item. */
    private static void contextItem(GraphMenu menu, int index, int item) {
        Ui.tap(menu, row(menu, index, 1), 50);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Options", shadowOf(options).getTitle().toString());
        // Item 2 is paste, enabled only while the clipboard holds a clip; items 0 and 1 clear and
        // copy, as the test below shows.
        if (item == 2) {
            assertEquals(hasTextClip(menu), options.getListView().getChildAt(2).isEnabled());
        }
        shadowOf(options).clickOnItem(item);
        Ui.settle(menu);
    }

    private static boolean hasTextClip(GraphMenu menu) {
        return ((ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip();
    }

    @Test
    public void contextMenuClearsCopiesAndPastes() {
        // Rows are stored as texts including their header; copy takes only the part after "=".
        RuntimeEnvironment.getApplication().getSharedPreferences("GraphMenu", 0).edit()
                .putString("v0", "f(x)=x^2").putString("v1", "g(x)=x+1").commit();
        GraphMenu menu = Ui.start(GraphMenu.class);
        ClipboardManager clipboard = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clip, paste is disabled and h stays empty.
        contextItem(menu, 2, 2);
        assertEquals("h(x)=", rowText(menu, 2));
        contextItem(menu, 0, 1);
        assertEquals("x^2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        contextItem(menu, 1, 0);
        assertEquals("g(x)=", rowText(menu, 1));

        clipboard.setPrimaryClip(ClipData.newPlainText("function", "2x+1"));
        contextItem(menu, 2, 2);
        assertEquals("h(x)=2x+1", rowText(menu, 2));
        // A clip that cannot be graphed is refused: h keeps 2x+1 and a dialog with the
        // nongraphable title appears.
        clipboard.setPrimaryClip(ClipData.newPlainText("function", "solve(x)"));
        contextItem(menu, 2, 2);
        assertEquals("h(x)=2x+1", rowText(menu, 2));
        assertEquals(menu.getString(R.string.graphmenu_nongraphable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void emptyPlotAndTableHelpAndHome() {
        GraphMenu menu = Ui.start(GraphMenu.class);
        for (int button : new int[] {R.id.GraphMenuDraw, R.id.GraphMenuTable}) {
            // Clearing the dialog record before each button means the title checked comes from
            // that tap.
            ShadowAlertDialog.reset();
            Ui.tap(menu, menu.findViewById(button), 50);
            assertEquals(menu.getString(R.string.graphmenu_noentries),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Help starts HelpActivity; home finishes it and then the menu itself.
        shadowOf(menu).clickMenuItem(R.id.mn_it_graphmenu_help);
        assertEquals(HelpActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        HelpActivity help = Ui.start(HelpActivity.class);
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
        shadowOf(menu).clickMenuItem(android.R.id.home);
        assertTrue(menu.isFinishing());
    }
}
