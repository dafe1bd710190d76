/*
 * Shows the consultation's doctor price and, on pay, sends a payment request for the consultation
 * id. Whatever the response, its data is posted on the default EventBus as a PayResultEvent and
 * this screen closes. Subscribers, not this activity, receive the outcome.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;
import com.ralvovo.pregnancy.notification.PayResultEvent;
import com.ralvovo.pregnancy.utils.JDUtils;

import de.greenrobot.event.EventBus;

/**
 * 支付：向支付服务请求这次咨询的付款，结果以 PayResultEvent 发出
 */
public class PaymentSelectionActivity extends BaseActivity {

    private ConsultBean consultBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_selection);
        setTitle("支付");
        consultBean = (ConsultBean) getIntent().getSerializableExtra("consultBean");
        ((TextView) findViewById(R.id.tv_payment_price)).setText(JDUtils.formatPrice(consultBean.getDoctor().getPrice()));
        findViewById(R.id.btn_payment_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JDHttpClient.getInstance().reqPay(PaymentSelectionActivity.this, consultBean.getId(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        // Posted without checking isSuccess, so a subscriber gets the data of
                        // failed responses too and has to tell them apart itself.
                        EventBus.getDefault().post(new PayResultEvent(result.getData()));
                        finish();
                    }
                });
            }
        });
    }
}
