/*
 * Pages through the image URLs passed as a string list, one full-size ImageView per page, and
 * opens at the position of the given current URL. Each page's view is built when the pager asks
 * for it and removed when the pager discards it.
 */
package com.ralvovo.pregnancy.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.utils.JDUtils;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 图片浏览：KEY_IMAGE_URLLIST 的图片，从 KEY_IMAGE_CURRENT_URL 那一张开始
 */
public class ImagePreviewActivity extends BaseActivity {

    public static final String KEY_IMAGE_URLLIST = "KEY_IMAGE_URLLIST";
    public static final String KEY_IMAGE_CURRENT_URL = "KEY_IMAGE_CURRENT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        setTitle("图片");
        final ArrayList<String> urls = getIntent().getStringArrayListExtra(KEY_IMAGE_URLLIST);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_image_preview);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each stored path passes through JDUtils.getRemoteImagePath before loading.
                ImageLoaderUtils.displayImageForIv(imageView, JDUtils.getRemoteImagePath(urls.get(position)));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A current URL missing from the list makes indexOf return -1, which ViewPager clamps to
        // the first page.
        pager.setCurrentItem(urls.indexOf(getIntent().getStringExtra(KEY_IMAGE_CURRENT_URL)));
    }
}
