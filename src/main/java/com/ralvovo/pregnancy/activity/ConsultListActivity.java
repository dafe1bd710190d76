/*
 * Requests page 1 of the consultations and, on success, appends each bean to consults and its
 * question plus status text to the adapter. Both grow in the same order inside one loop. A tapped
 * row's position therefore indexes consults directly, and the tapped bean travels to
 * ConsultDetailActivity as a Serializable extra. A failed response shows the server message and
 * leaves the list empty.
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
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.bean.ListBaseBean;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的咨询: the signed-in user's consultations (first page), each as its question and status; a tap
 * opens it in ConsultDetailActivity.
 */
public class ConsultListActivity extends BaseActivity {

    /**
     * Parallel to the adapter's rows; position n in the list view is consults.get(n).
     */
    private final List<ConsultBean> consults = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_list);
        setTitle("我的咨询");
        ListView listView = (ListView) findViewById(R.id.lv_consult_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ConsultListActivity.this, ConsultDetailActivity.class);
                intent.putExtra(ConsultDetailActivity.KEY_CONSULT_BEAN, consults.get(position));
                startActivity(intent);
            }
        });
        JDHttpClient.getInstance().reqConsultList(this, 1, new JDHttpResponseHandler<ListBaseBean<List<ConsultBean>>>(
                new TypeReference<BaseBean<ListBaseBean<List<ConsultBean>>>>() {
                }) {
            @Override
            public void onRequestCallback(BaseBean<ListBaseBean<List<ConsultBean>>> result) {
                super.onRequestCallback(result);
                if (!result.isSuccess()) {
                    showToast(result.getMessage());
                    return;
                }
                // Rows are added, not replaced, so each successful response extends the list.
                for (ConsultBean bean : result.getData().getResult()) {
                    consults.add(bean);
                    // Content and status sit on two lines of the simple item; for example, a
                    // status of 0 shows the question above 咨询中.
                    adapter.add(bean.getContent() + "\n" + statusText(bean.getCurrentStatus()));
                }
            }
        });
    }

    /** The statuses as ConsultDetailActivity reads them: -1 not yet answered, 0 and 1 open, others closed. */
    private String statusText(int status) {
        if (status == -1) {
            return "待回复";
        }
        // Any status other than -1, 0 and 1, such as 2 or -5, falls through to 已结束.
        return status == 0 || status == 1 ? "咨询中" : "已结束";
    }
}
