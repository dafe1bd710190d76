/*
 * Shows the string resource home_help_text under the home_help title in the shared single-text
 * layout.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvovo.pregnancy.R;

/**
 * A plain help text.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_text);
        setTitle(R.string.home_help);
        ((TextView) findViewById(R.id.tv_home_text)).setText(R.string.home_help_text);
    }
}
