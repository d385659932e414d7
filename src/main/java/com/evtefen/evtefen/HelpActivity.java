/*
 * Shows the help layout with an up button in the action bar; it holds no other logic.
 */
package com.evtefen.evtefen;

import android.os.Bundle;

/**
 * Shows the help text.
 */
public class HelpActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
