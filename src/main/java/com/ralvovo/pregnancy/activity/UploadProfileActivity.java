package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

import java.util.List;

/**
 * Lists the nearby hospitals ("hospitalList", "defaulthos" preselected) and binds the chosen one.
 */
public class UploadProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_profile);
        setTitle("绑定生殖中心");
        final List<JSONObject> hospitals = (List<JSONObject>) getIntent().getSerializableExtra("hospitalList");
        Object defaulthos = getIntent().getSerializableExtra("defaulthos");
        final RadioGroup group = (RadioGroup) findViewById(R.id.rg_hospital);
        for (int i = 0; i < hospitals.size(); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setId(i + 1);
            rb.setText(hospitals.get(i).getString("name"));
            group.addView(rb);
            if (hospitals.get(i).equals(defaulthos)) {
                group.check(i + 1);
            }
        }
        findViewById(R.id.btn_bind_hospital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.getCheckedRadioButtonId() == -1) {
                    return;
                }
                String hospitalId = hospitals.get(group.getCheckedRadioButtonId() - 1).getString("id");
                JDHttpClient.getInstance().reqBindHospital(UploadProfileActivity.this, hospitalId, new JDHttpResponseHandler<UserBean>(new TypeReference<BaseBean<UserBean>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<UserBean> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            application.userManager.setUserBean(result.getData());
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }
}
