package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.utils.JDUtils;

/**
 * Maps the "URL" key (e.g. RESERVATION_URL) to a page under the server's base address.
 */
public class TreatProcessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_web);
        ((WebView) findViewById(R.id.wv_home)).loadUrl(JDUtils.getServerUrl() + "page/" + getIntent().getStringExtra("URL").toLowerCase());
    }
}
