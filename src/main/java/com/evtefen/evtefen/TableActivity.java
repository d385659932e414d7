/*
 * Reads function texts, headers and colours from the intent, parses each function once, and fills
 * a TableLayout with a header row and one row per integer x. Values are formatted with up to six
 * decimals.
 */
package com.evtefen.evtefen;

import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evtefen.starlight.CompiledFunction;
import com.evtefen.starlight.Evaluator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A table of the functions' values at x = -10 to 10, each column headed in its graph colour.
 */
public class TableActivity extends ThemedActivity {

    private static final String EXTRA = "com.evtefen.evtefen.";
    /**
     * Dot separator in every locale; 0.1234567 shows as 0.123457, and 2.0 as 2.
     */
    private final DecimalFormat format = new DecimalFormat("0.######", new DecimalFormatSymbols(Locale.ENGLISH));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Evaluator.initialize(false);

        // headers and colors are indexed alongside funcs, so each must have at least as many
        // entries.
        String[] headers = getIntent().getStringArrayExtra(EXTRA + "headers");
        String[] functions = getIntent().getStringArrayExtra(EXTRA + "funcs");
        int[] colors = getIntent().getIntArrayExtra(EXTRA + "colors");
        TableLayout table = (TableLayout) findViewById(R.id.table);

        TableRow header = new TableRow(this);
        header.addView(cell("x"));
        CompiledFunction[] compiled = new CompiledFunction[functions.length];
        for (int i = 0; i < functions.length; i++) {
            TextView name = cell(headers[i]);
            name.setTextColor(colors[i]);
            header.addView(name);
            // Parsed once here, so the rows below only evaluate.
            compiled[i] = Evaluator.parse(functions[i]);
        }
        table.addView(header);

        // x runs from -10 to 10 inclusive, giving 21 rows after the header.
        for (int x = -10; x <= 10; x++) {
            TableRow row = new TableRow(this);
            row.addView(cell(Integer.toString(x)));
            for (CompiledFunction function : compiled) {
                row.addView(cell(format.format(function.evaluate(x))));
            }
            table.addView(row);
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        // Padding is in pixels, not density-independent units.
        view.setPadding(8, 8, 8, 8);
        return view;
    }
}
