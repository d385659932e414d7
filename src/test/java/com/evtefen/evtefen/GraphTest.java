/*
 * Checks the plot and table screens reached from the graph menu with f(x)=x^2 and g(x)=2-x stored
 * beforehand. It covers axis labels, panning, pinch and menu zoom, the trace legend with its
 * snapping, the range dialog, tick units, the scale lock, the viewport kept when the activity
 * starts again, the sampler thread ended on leaving, and the table's values. Drawn text is read by
 * intercepting Canvas.drawText and touch is fed as raw MotionEvents, so pixel positions come from
 * the view's own viewport.
 */
package com.evtefen.evtefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Paths need Robolectric's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphTest {

    /** Fills f and g in the graph menu and presses the button: the intent it starts. */
    private static Intent openFromMenu(int button) {
        // Stored before the menu starts, so its rows come up already filled.
        RuntimeEnvironment.getApplication().getSharedPreferences("GraphMenu", 0).edit()
                .putString("v0", "f(x)=x^2").putString("v1", "g(x)=2-x").commit();
        GraphMenu menu = Ui.start(GraphMenu.class);
        Ui.tap(menu, menu.findViewById(button), 50);
        return shadowOf(menu).getNextStartedActivity();
    }

    private static GraphView graph(GraphActivity activity) {
        return (GraphView) activity.findViewById(R.id.graph);
    }

    /** The texts the view draws, each followed by '|'. */
    private static String drawnText(GraphView view) {
        final StringBuilder text = new StringBuilder();
        // Only the drawText(String, float, float, Paint) overload is recorded; super still draws,
        // so the view renders as usual into a bitmap the size of the view.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String drawn, float x, float y, Paint paint) {
                // The '|' after each text lets a check match whole labels, e.g. "|2|" finds the
                // label 2 and not 12 or -2.
                text.append(drawn).append('|');
                super.drawText(drawn, x, y, paint);
            }
        });
        return text.toString();
    }

    /** Two fingers spread from 100 to 250 pixels apart about the view's centre, along x or y. */
    private static void pinch(GraphView view, boolean horizontal) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            // half runs from 50 to 125 in steps of 7.5, so the fingers start 100 and end 250
            // pixels apart, a 2.5-fold spread.
            float half = 50 + 7.5f * step;
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                ids[p].id = p;
                ids[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
                at[p].x = horizontal ? cx + (p == 0 ? -half : half) : cx;
                at[p].y = horizontal ? cy : cy + (p == 0 ? -half : half);
                at[p].pressure = 1;
                at[p].size = 1;
            }
            int action = MotionEvent.ACTION_MOVE;
            // Step 0 puts finger 0 down alone (pointer count 1) and then finger 1 as pointer index
            // 1; step 10 moves both to their final place and lifts finger 1; the steps in between
            // are moves.
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (step == 10) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            // Spaces the events 10 ms apart.
            SystemClock.sleep(10);
        }
        // The last finger is lifted at the centre, ending the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static float pixelOf(GraphView view, double x) {
        // Linear map from graph to screen x, e.g. with x from -3 to 3 on a 600-pixel view, 1.05
        // lands at 4.05 / 6 × 600 = 405.
        return (float) ((x - view.getXmin()) / (view.getXmax() - view.getXmin()) * view.getWidth());
    }

    /** Running graph sampler threads. */
    private static int samplers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Names are compared exactly; leaving a graph must end exactly one such thread.
            if (thread.getName().equals("refresher")) count++;
        }
        return count;
    }

    @Test
    public void plotsThePannedAndZoomedFunctions() {
        Intent plot = openFromMenu(R.id.GraphMenuDraw);
        GraphActivity activity = Ui.start(GraphActivity.class, plot);
        GraphView view = graph(activity);
        String labels = drawnText(view);
        // Default axes carry the labels -2 and 2.
        assertTrue(labels, labels.contains("-2|") && labels.contains("|2|"));

        double width = view.getXmax() - view.getXmin();
        double height = view.getYmax() - view.getYmin();
        // After swipe 0 the left edge is at -3, the default; swipe 1 then moves the viewport to
        // larger x while the width stays the same.
        Ui.swipe(activity, view, 0);
        assertEquals(-3, view.getXmin(), 1e-9);
        Ui.swipe(activity, view, 1);
        assertTrue(view.getXmin() > -3);
        assertEquals(width, view.getXmax() - view.getXmin(), 1e-6);

        // A horizontal pinch narrows only the x range, below 70 % of its width, and a vertical one
        // only the y range.
        pinch(view, true);
        assertTrue(view.getXmax() - view.getXmin() < width * 0.7);
        assertEquals(height, view.getYmax() - view.getYmin(), 1e-6);
        double zoomedWidth = view.getXmax() - view.getXmin();
        pinch(view, false);
        assertTrue(view.getYmax() - view.getYmin() < height * 0.7);
        assertEquals(zoomedWidth, view.getXmax() - view.getXmin(), 1e-6);

        // Each menu zoom is a factor 1.5: in gives w/1.5, and two zooms out after it give w/1.5 ×
        // 1.5 × 1.5 = 1.5w.
        shadowOf(activity).clickMenuItem(R.id.mn_graph_zoom_in);
        assertEquals(zoomedWidth / 1.5, view.getXmax() - view.getXmin(), 1e-3);
        shadowOf(activity).clickMenuItem(R.id.mn_graph_zoom_out);
        shadowOf(activity).clickMenuItem(R.id.mn_graph_zoom_out);
        assertEquals(zoomedWidth * 1.5, view.getXmax() - view.getXmin(), 1e-3);
    }

    @Test
    public void traceShowsValuesAndSnapsToRootsAndCrossings() {
        GraphActivity activity = Ui.start(GraphActivity.class, openFromMenu(R.id.GraphMenuDraw));
        GraphView view = graph(activity);
        shadowOf(activity).clickMenuItem(R.id.mn_graph_trace);
        Ui.settle(activity);
        // The trace starts at x = 0, where f(0) = 0 and g(0) = 2.
        assertTrue(drawnText(view).contains("x = |0.0|f(x) = |0.0|g(x) = |2.0|"));
        String[] expected = {"x = |1.0|f(x) = |1.0 (crossing)|g(x) = |1.0 (crossing)|",
                "x = |2.0|f(x) = |4.0|g(x) = |0.0 (root)|"};
        // Touches near 1.05 and 2.04 snap to x = 1, where x^2 = 2 - x and both curves cross at 1,
        // and to x = 2, the root of g, where f is 4.
        double[] near = {1.05, 2.04};
        for (int i = 0; i < near.length; i++) {
            float x = pixelOf(view, near[i]);
            long down = SystemClock.uptimeMillis();
            // The finger goes down 5 pixels to the left, moves onto the target and lifts, so the
            // trace follows a drag.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 5, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, 100, 0));
            String legend = drawnText(view);
            assertTrue(legend, legend.contains(expected[i]));
        }
    }

    @Test
    public void menuActionsAndTheViewportKeptAcrossVisits() {
        Intent plot = openFromMenu(R.id.GraphMenuDraw);
        GraphActivity activity = Ui.start(GraphActivity.class, plot);
        GraphView view = graph(activity);
        shadowOf(activity).clickMenuItem(R.id.mn_graph_range);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        EditText xmin = (EditText) range.findViewById(R.id.range_xmin);
        // The dialog opens with the current range, -3 on the left.
        assertEquals("-3", xmin.getText().toString());
        xmin.setText("-1");
        ((EditText) range.findViewById(R.id.range_ymax)).setText("10");
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(activity);
        assertEquals(-1, view.getXmin(), 1e-9);
        assertEquals(10, view.getYmax(), 1e-9);
        // With x from -1 to 3 and y up to 10, the tick spacing on x becomes 0.5.
        assertEquals(0.5, view.getXtick(), 1e-9);

        shadowOf(activity).clickMenuItem(R.id.mn_graph_pi_x);
        // pi_x switches x ticks to multiples of π, here 0.2π.
        assertEquals(0.2 * Math.PI, view.getXtick(), 1e-9);
        shadowOf(activity).clickMenuItem(R.id.mn_graph_lock);
        assertTrue(view.getLockScale());
        // With the scale locked, a pinch keeps the ratio of width to height while shrinking the
        // width below the 4 it had.
        double aspect = (view.getXmax() - view.getXmin()) / (view.getYmax() - view.getYmin());
        pinch(view, true);
        assertTrue(view.getXmax() - view.getXmin() < 4);
        assertEquals(aspect, (view.getXmax() - view.getXmin()) / (view.getYmax() - view.getYmin()), 1e-6);
        shadowOf(activity).clickMenuItem(R.id.mn_graph_range);
        range = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) range.findViewById(R.id.range_xmin)).setText("-1");
        ((EditText) range.findViewById(R.id.range_xmax)).setText("3");
        ((EditText) range.findViewById(R.id.range_ymin)).setText("-2");
        ((EditText) range.findViewById(R.id.range_ymax)).setText("10");
        range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(activity);

        // Leaving the activity must end one refresher thread; a second start with the same intent
        // then restores the range, the π unit on x and the lock.
        int samplers = samplers();
        Ui.leave(activity);
        assertEquals(samplers - 1, samplers());
        view = graph(Ui.start(GraphActivity.class, plot));
        assertEquals(-1, view.getXmin(), 1e-6);
        assertEquals(-2, view.getYmin(), 1e-6);
        assertEquals(10, view.getYmax(), 1e-6);
        assertTrue(view.getUnitPiX() && view.getLockScale());

        shadowOf((GraphActivity) view.getContext()).clickMenuItem(R.id.mn_graph_pi_y);
        assertEquals(0.5 * Math.PI, view.getYtick(), 1e-9);
        // Reset returns to the default x range -3 to 3.
        shadowOf((GraphActivity) view.getContext()).clickMenuItem(R.id.mn_graph_reset);
        assertEquals(-3, view.getXmin(), 1e-9);
        assertEquals(3, view.getXmax(), 1e-9);
    }

    @Test
    public void tableListsTheValuesUnderColouredHeaders() {
        TableActivity activity = Ui.start(TableActivity.class, openFromMenu(R.id.GraphMenuTable));
        TableLayout table = (TableLayout) activity.findViewById(R.id.table);
        // 22 rows are the header row plus 21 value rows; column 0 is x, then f and g, and the
        // header of f carries f's colour.
        assertEquals(22, table.getChildCount());
        TextView header = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(1);
        assertEquals("f(x)", header.getText().toString());
        assertEquals(0xFFD32F2F, header.getCurrentTextColor());
        // Row 14 holds x = 3, so f = 9 and g = 2 - 3 = -1.
        TableRow three = (TableRow) table.getChildAt(14);
        assertEquals("3", ((TextView) three.getChildAt(0)).getText().toString());
        assertEquals("9", ((TextView) three.getChildAt(1)).getText().toString());
        assertEquals("-1", ((TextView) three.getChildAt(2)).getText().toString());
    }
}
