/*
 * Loads page 1 of the dynamics and shows each as name over content. A tap hands the whole page to
 * DynamicDetailActivity through its static list, together with the tapped position. The adapter
 * and click listener are installed only after a successful response, so before that, or after a
 * failure, the list is empty and taps do nothing.
 */
package com.ralvovo.pregnancy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.DynamicBean;
import com.ralvovo.pregnancy.bean.ListBaseBean;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The dynamics of page 1; a tap opens DynamicDetailActivity as the home page does.
 */
public class DynamicListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_list);
        setTitle("动态");
        final ListView listView = (ListView) findViewById(R.id.lv_home);
        JDHttpClient.getInstance().reqDynamicList(this, 1, new JDHttpResponseHandler<ListBaseBean<List<DynamicBean>>>(new TypeReference<BaseBean<ListBaseBean<List<DynamicBean>>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<ListBaseBean<List<DynamicBean>>> result) {
                super.onRequestCallback(result);
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                    return;
                }
                // Kept final so the click listener below passes this exact list, whose order
                // matches the rows.
                final List<DynamicBean> list = result.getData().getResult();
                List<String> rows = new ArrayList<>();
                for (DynamicBean bean : list) {
                    // Rows are built in list order, so row n displays list.get(n); that is what
                    // lets the position alone identify the entry.
                    rows.add(bean.getName() + "\n" + bean.getContent());
                }
                listView.setAdapter(new ArrayAdapter<>(DynamicListActivity.this, android.R.layout.simple_list_item_1, rows));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Assigned at tap time, just before the start, so the detail screen reads
                        // the list this screen shows.
                        DynamicDetailActivity.dynamicBeanList = list;
                        Intent intent = new Intent(DynamicListActivity.this, DynamicDetailActivity.class);
                        intent.putExtra("KEY_DYNAMIC_INDEX", position);
                        intent.putExtra("KEY_DYNAMIC_PAGE_INDEX", 1);
                        startActivity(intent);
                    }
                });
            }
        });
    }
}
