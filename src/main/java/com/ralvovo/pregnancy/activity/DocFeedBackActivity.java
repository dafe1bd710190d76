/*
 * Collects a star rating and a review text for the consultation passed as "consultBean". It
 * submits both with the consultation's id and finishes through the shared finishOnSuccess handler.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.http.JDHttpClient;

/**
 * 评价医生：评分和评价内容发给服务器，成功后 RESULT_OK
 */
public class DocFeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_feedback);
        setTitle("评价");
        final ConsultBean consultBean = (ConsultBean) getIntent().getSerializableExtra("consultBean");
        final RatingBar ratingBar = (RatingBar) findViewById(R.id.rb_feedback);
        final EditText etContent = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates the float rating, so 3.5 stars is sent as 3; rating and text
                // are read at tap time.
                JDHttpClient.getInstance().reqDocReview(DocFeedBackActivity.this, consultBean.getId(), (int) ratingBar.getRating(), etContent.getText().toString(), finishOnSuccess());
            }
        });
    }
}
