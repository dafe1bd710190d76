/*
 * Fills the name, hospital and price text views from the doctor object passed by the caller, with
 * the price going through JDUtils.formatPrice.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.DoctorBean;
import com.ralvovo.pregnancy.utils.JDUtils;

/**
 * Before consulting: the DoctorBean handed in as "KEY_CURRENT_DOCTOR", with its price in yuan.
 */
public class ConsultationTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_tips);
        setTitle("咨询须知");
        // Here the key holds a whole DoctorBean, while DoctorActivity reads the same key as a
        // String id.
        DoctorBean doctor = (DoctorBean) getIntent().getSerializableExtra("KEY_CURRENT_DOCTOR");
        ((TextView) findViewById(R.id.tv_tips_name)).setText(doctor.getRealName());
        ((TextView) findViewById(R.id.tv_tips_hospital)).setText(doctor.getHospitalName());
        ((TextView) findViewById(R.id.tv_tips_price)).setText(JDUtils.formatPrice(doctor.getPrice()));
    }
}
