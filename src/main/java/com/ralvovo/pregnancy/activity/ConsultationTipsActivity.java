package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.DoctorBean;

import java.text.DecimalFormat;

/**
 * Before consulting: the DoctorBean handed in as "KEY_CURRENT_DOCTOR", with its price in yuan.
 */
public class ConsultationTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_tips);
        setTitle("咨询须知");
        DoctorBean doctor = (DoctorBean) getIntent().getSerializableExtra("KEY_CURRENT_DOCTOR");
        ((TextView) findViewById(R.id.tv_tips_name)).setText(doctor.getRealName());
        ((TextView) findViewById(R.id.tv_tips_hospital)).setText(doctor.getHospitalName());
        // As the doctor list shows it: cents to yuan, no price as 0.
        double price = TextUtils.isEmpty(doctor.getPrice()) ? 0 : Double.valueOf(doctor.getPrice()) / 100.0;
        ((TextView) findViewById(R.id.tv_tips_price)).setText("￥" + new DecimalFormat("0.00").format(price));
    }
}
