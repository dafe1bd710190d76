/*
 * Builds one radio button per hospital map and pre-checks the one equal to the default hospital.
 * Bind sends the checked hospital's "id" entry to the server. On success the returned user
 * replaces the one held by the user manager and the screen closes; otherwise the server's message
 * is toasted.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

import java.util.List;
import java.util.Map;

/**
 * Lists the nearby hospitals ("hospitalList", "defaulthos" preselected) and binds the chosen one.
 */
public class UploadProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_profile);
        setTitle("绑定生殖中心");
        // A device parcels the extras: each hospital arrives as a Map, and the list is null when
        // the nearby hospitals had not arrived.
        final List<Map<String, Object>> hospitals = (List<Map<String, Object>>) getIntent().getSerializableExtra("hospitalList");
        Object defaulthos = getIntent().getSerializableExtra("defaulthos");
        final RadioGroup group = (RadioGroup) findViewById(R.id.rg_hospital);
        for (int i = 0; hospitals != null && i < hospitals.size(); i++) {
            RadioButton rb = new RadioButton(this);
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked; button n+1
            // maps back to hospitals.get(n), so the third hospital has id 3.
            rb.setId(i + 1);
            // A map without a "name" entry is labelled "null" by String.valueOf.
            rb.setText(String.valueOf(hospitals.get(i).get("name")));
            group.addView(rb);
            // Map equality compares entries, so a default with the same keys and values matches
            // even when it is a different object.
            if (hospitals.get(i).equals(defaulthos)) {
                group.check(i + 1);
            }
        }
        findViewById(R.id.btn_bind_hospital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is checked, as also happens when no hospital list arrived, so no request
                // is sent.
                if (group.getCheckedRadioButtonId() == -1) {
                    return;
                }
                // Subtracting 1 undoes the id offset: checked id 2 selects hospitals.get(1).
                String hospitalId = String.valueOf(hospitals.get(group.getCheckedRadioButtonId() - 1).get("id"));
                JDHttpClient.getInstance().reqBindHospital(UploadProfileActivity.this, hospitalId, new JDHttpResponseHandler<UserBean>(new TypeReference<BaseBean<UserBean>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<UserBean> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            // The user manager now holds the user returned after binding.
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
