/*
 * Reads parallel arrays of functions, names and colours from the launching intent into a
 * GraphView, then applies the viewport, tick steps and flags saved by an earlier onPause(). The
 * options menu zooms, traces, resets, toggles scale lock and π units, or opens a dialog for exact
 * bounds; its check marks are seeded from the graph, so they reflect restored state. Leaving the
 * screen writes every setting back to this activity's private preferences.
 */
package com.evtefen.evtefen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evtefen.evtefen.util.Utils;
import com.evtefen.starlight.Evaluator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Plots the functions GraphMenu sends. The viewport and the view options are kept in the
 * preferences when the screen is left and restored when it is opened again.
 */
public class GraphActivity extends ThemedActivity {

    /**
     * Prefix for intent extra keys; the sender must use the same prefix followed by "functions",
     * "headers" and "colors".
     */
    private static final String EXTRA = "com.evtefen.evtefen.";
    /**
     * Ordered xmin, xmax, ymin, ymax to match the bounds and range arrays in showRangeDialog,
     * which pair entries by index.
     */
    private static final int[] RANGE_FIELDS = {R.id.range_xmin, R.id.range_xmax, R.id.range_ymin, R.id.range_ymax};

    private GraphView graph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Evaluator.initialize(false);

        graph = (GraphView) findViewById(R.id.graph);
        graph.setGraphs(getIntent().getStringArrayExtra(EXTRA + "functions"));
        graph.setFunctionNames(getIntent().getStringArrayExtra(EXTRA + "headers"));
        graph.setColors(getIntent().getIntArrayExtra(EXTRA + "colors"));

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // onPause writes every key in one editor, so the presence of centerX means the rest were
        // saved too; on a first visit the graph keeps its own defaults.
        if (prefs.contains("centerX")) {
            graph.setScaling(Utils.getDouble(prefs, "centerX", 0), Utils.getDouble(prefs, "centerY", 0),
                    Utils.getDouble(prefs, "scaleX", 0), Utils.getDouble(prefs, "scaleY", 0));
            graph.setXtick(Utils.getDouble(prefs, "xTick", 1));
            graph.setYtick(Utils.getDouble(prefs, "yTick", 1));
            graph.setLockScale(prefs.getBoolean("lockScale", false));
            graph.setUnitPiX(prefs.getBoolean("unitPiX", false));
            graph.setUnitPiY(prefs.getBoolean("unitPiY", false));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A graph with zero width or height is not saved, which leaves the previously stored
        // viewport in place.
        if (graph.getWidth() == 0 || graph.getHeight() == 0) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        Utils.putDouble(editor, "centerX", graph.getHorizontalCenter());
        Utils.putDouble(editor, "centerY", graph.getVerticalCenter());
        Utils.putDouble(editor, "scaleX", graph.getHorizontalScaling());
        Utils.putDouble(editor, "scaleY", graph.getVerticalScaling());
        Utils.putDouble(editor, "xTick", graph.getXtick());
        Utils.putDouble(editor, "yTick", graph.getYtick());
        editor.putBoolean("lockScale", graph.getLockScale());
        editor.putBoolean("unitPiX", graph.getUnitPiX());
        editor.putBoolean("unitPiY", graph.getUnitPiY());
        // apply() writes in the background, so onPause does not wait on storage.
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.graph, menu);
        // Check marks are taken from the graph, which onCreate has already restored.
        menu.findItem(R.id.mn_graph_lock).setChecked(graph.getLockScale());
        menu.findItem(R.id.mn_graph_pi_x).setChecked(graph.getUnitPiX());
        menu.findItem(R.id.mn_graph_pi_y).setChecked(graph.getUnitPiY());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mn_graph_zoom_in) {
            graph.zoomIn();
        } else if (id == R.id.mn_graph_zoom_out) {
            graph.zoomOut();
        } else if (id == R.id.mn_graph_trace) {
            graph.toggleTrace();
        } else if (id == R.id.mn_graph_reset) {
            graph.resetViewport();
        } else if (id == R.id.mn_graph_range) {
            showRangeDialog();
        } else if (id == R.id.mn_graph_lock) {
            // A checkable menu item does not toggle itself, so the state is flipped here and then
            // passed to the graph.
            item.setChecked(!item.isChecked());
            graph.setLockScale(item.isChecked());
        } else if (id == R.id.mn_graph_pi_x || id == R.id.mn_graph_pi_y) {
            item.setChecked(!item.isChecked());
            if (id == R.id.mn_graph_pi_x) {
                graph.setUnitPiX(item.isChecked());
            } else {
                graph.setUnitPiY(item.isChecked());
            }
            // new tick steps, in units of π or not
            graph.setViewportWithTicks(graph.getXmin(), graph.getXmax(), graph.getYmin(), graph.getYmax());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Asks for the four bounds of the view, filled in with the current ones. */
    private void showRangeDialog() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_range, null);
        double[] bounds = {graph.getXmin(), graph.getXmax(), graph.getYmin(), graph.getYmax()};
        // Up to five decimals with a dot separator in every locale, so Double.parseDouble can read
        // the text back: 3.14159265 shows as 3.14159, and -2.0 as -2.
        DecimalFormat format = new DecimalFormat("0.#####", new DecimalFormatSymbols(Locale.ENGLISH));
        for (int i = 0; i < RANGE_FIELDS.length; i++) {
            ((EditText) view.findViewById(RANGE_FIELDS[i])).setText(format.format(bounds[i]));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_range)
                .setView(view)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All four fields must parse; a single bad entry returns without any
                        // change, and the dialog still closes.
                        double[] range = new double[RANGE_FIELDS.length];
                        try {
                            for (int i = 0; i < range.length; i++) {
                                range[i] = Double.parseDouble(
                                        ((EditText) view.findViewById(RANGE_FIELDS[i])).getText().toString());
                            }
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Only bounds with min below max on both axes are applied; xmin 5 with
                        // xmax 5, for instance, is dropped silently.
                        if (range[0] < range[1] && range[2] < range[3]) {
                            graph.setViewportWithTicks(range[0], range[1], range[2], range[3]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
