/*
 * Prefills the editor from the ConsultBean passed as "consultBean". On save it sends the text with
 * that consultation's id through finishOnSuccess, which closes the screen or toasts the server's
 * message.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.http.JDHttpClient;

/**
 * 修改问题：编辑咨询内容并保存到服务器，成功后 RESULT_OK
 */
public class AskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        setTitle("修改问题");
        final ConsultBean consultBean = (ConsultBean) getIntent().getSerializableExtra("consultBean");
        final EditText etQuestion = (EditText) findViewById(R.id.et_ask);
        etQuestion.setText(consultBean.getContent());
        findViewById(R.id.btn_ask_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so each tap sends the current edit, and every tap
                // issues a new request.
                JDHttpClient.getInstance().reqUpdateQuestion(AskActivity.this, consultBean.getId(), etQuestion.getText().toString(), finishOnSuccess());
            }
        });
    }
}
