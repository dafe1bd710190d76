/*
 * Requests one doctor's profile by the id string from the intent and fills name, title, hospital
 * and introduction from the response. On failure the server's message is toasted and the views
 * keep their layout contents.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.DoctorBean;
import com.ralvovo.pregnancy.fragment.index.DoctorListFragment;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

/**
 * The doctor whose id arrives as "KEY_CURRENT_DOCTOR", fetched from the server.
 */
public class DoctorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);
        setTitle("医生主页");
        // ConsultationTipsActivity puts a DoctorBean under this same key; here it must hold a
        // String, or getStringExtra returns null.
        String doctorId = getIntent().getStringExtra("KEY_CURRENT_DOCTOR");
        JDHttpClient.getInstance().reqDoctorInfo(this, doctorId, new JDHttpResponseHandler<DoctorBean>(
                new TypeReference<BaseBean<DoctorBean>>() {
                }) {
            @Override
            public void onRequestCallback(BaseBean<DoctorBean> result) {
                super.onRequestCallback(result);
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                    return;
                }
                // The title view's text comes from passing docRole through the static
                // DoctorListFragment.setTitle.
                DoctorBean doctor = result.getData();
                ((TextView) findViewById(R.id.tv_doctor_name)).setText(doctor.getRealName());
                ((TextView) findViewById(R.id.tv_doctor_title)).setText(DoctorListFragment.setTitle(doctor.getDocRole()));
                ((TextView) findViewById(R.id.tv_doctor_hospital)).setText(doctor.getHospitalName());
                ((TextView) findViewById(R.id.tv_doctor_intro)).setText(doctor.getIntroduction());
            }
        });
    }
}
