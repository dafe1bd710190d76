/*
 * Shows one dynamic, taken from a static list filled by the opener, in the same item layout the
 * list rows use: head icon, name, creation time and content.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.DynamicBean;
import com.ralvovo.pregnancy.utils.JDUtils;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;

import java.util.List;

/**
 * Shows the entry at KEY_DYNAMIC_INDEX of the list the caller left in dynamicBeanList.
 */
public class DynamicDetailActivity extends BaseActivity {

    /**
     * Shared static state: the opener must assign it before starting this activity, and it keeps
     * the list after the activity ends.
     */
    public static List<DynamicBean> dynamicBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dynamic_index);
        setTitle("动态详情");
        // Without an index extra, the first entry is shown.
        DynamicBean bean = dynamicBeanList.get(getIntent().getIntExtra("KEY_DYNAMIC_INDEX", 0));
        ImageLoaderUtils.displayImageForDefaultHead((ImageView) findViewById(R.id.iv_head), JDUtils.getRemoteImagePath(bean.getIcon()));
        ((TextView) findViewById(R.id.tv_name)).setText(bean.getName());
        ((TextView) findViewById(R.id.consult_price_tv)).setText(JDUtils.formatDate(bean.getCreateTime(), "yyyy-MM-dd HH:mm"));
        ((TextView) findViewById(R.id.tv_content)).setText(bean.getContent());
    }
}
