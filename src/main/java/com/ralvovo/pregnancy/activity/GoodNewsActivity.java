/*
 * Requests the good news items and shows the description of each in a plain list; a failure toasts
 * the server message.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.GoodNewsBean;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the good news descriptions.
 */
public class GoodNewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        setTitle("喜讯");
        final ListView listView = (ListView) findViewById(R.id.lv_home);
        // Unlike the paged lists, this response's data is the List itself, with no ListBaseBean
        // wrapper and no page number.
        JDHttpClient.getInstance().reqGoodNews(this, new JDHttpResponseHandler<List<GoodNewsBean>>(new TypeReference<BaseBean<List<GoodNewsBean>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<GoodNewsBean>> result) {
                super.onRequestCallback(result);
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (GoodNewsBean bean : result.getData()) {
                    rows.add(bean.getDescription());
                }
                // A new adapter replaces whatever the list view held, so the rows reflect only
                // this response.
                listView.setAdapter(new ArrayAdapter<>(GoodNewsActivity.this, android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
