/*
 * Sets up an InputBase editor for one graph function, taking the title and bar colours from the
 * intent and opening with either a serialized 2-D expression or plain highlighted text. submit()
 * validates the text as graphable and, on success, returns both its normalized form and the
 * serialized field under the same keys onCreate reads, so reopening restores the exact layout.
 */
package com.evtefen.evtefen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evtefen.evtefen.util.Utils;
import com.evtefen.smartedittext.SmartEditText;
import com.evtefen.starlight.Evaluator;
import com.evtefen.starlight.exception.StarlightException;

/**
 * Edits one function of x for GraphMenu, in the row's colours, and returns it when it can be
 * graphed.
 */
public class GraphInput extends InputBase {

    private static final String EXTRA = "com.evtefen.evtefen.";

    private SmartEditText field;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TypedArray pages = getResources().obtainTypedArray(R.array.graphinput_keyboards);
        setLayouts(R.layout.graphinput, pages, 1);
        pages.recycle();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA + "title"));
        // Missing colour extras default to 0, a fully transparent colour.
        findViewById(R.id.toolbar).setBackgroundColor(intent.getIntExtra(EXTRA + "appbarcolor", 0));
        // setStatusBarColor exists only from Lollipop on, so older devices keep their status bar
        // as it is.
        if (Utils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            getWindow().setStatusBarColor(intent.getIntExtra(EXTRA + "statusbarcolor", 0));
        }

        Evaluator.initialize(false);
        field = createEditText();
        ((ViewGroup) findViewById(R.id.input_frame)).addView(field, 0);
        field.requestFocus();

        String expression = intent.getStringExtra(EXTRA + "expression");
        if (expression != null) {
            field.restore(expression);
        } else {
            String niceExpression = intent.getStringExtra(EXTRA + "nice_expression");
            // A null text is highlighted as an empty string.
            Evaluator.highlight(field, niceExpression == null ? "" : niceExpression);
        }
    }

    @Override
    protected void submit() {
        String text = field.getText();
        try {
            Evaluator.validateGraphable(text);
            Intent data = new Intent();
            data.putExtra(EXTRA + "nice_expression", Evaluator.normalize(text));
            data.putExtra(EXTRA + "expression", field.serialize());
            setResult(RESULT_OK, data);
            finish();
        } catch (StarlightException e) {
            // On an error the screen stays open with the text untouched and no result set.
            showError(e.toLocalizedMessage(getResources()));
        }
    }
}
