/*
 * Shows one web page in the activity_home_web layout, with every input taken from the starting
 * Intent's string extras in onCreate; setContentView must run before findViewById can find the
 * WebView.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralvovo.pregnancy.R;

import java.util.Collections;

/**
 * Loads "urlstr" with the user's "token" as a request header, titled "name".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_web);
        setTitle(getIntent().getStringExtra("name"));
        ((WebView) findViewById(R.id.wv_home)).loadUrl(getIntent().getStringExtra("urlstr"),
                Collections.singletonMap("token", getIntent().getStringExtra("token")));
    }
}
