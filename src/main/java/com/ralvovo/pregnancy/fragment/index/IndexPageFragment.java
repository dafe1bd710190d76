/*
 * Builds the home page: a rolling banner with a dot indicator, up to two dynamic posts from the
 * first page, a good-news ticker and four service panels. JDHttpClient requests fill these
 * asynchronously, and each callback rebuilds its views only while the injected views are still
 * set. rollingImageList feeds RollingPageAdapter; setDefaultRollingImage adds one dot per image,
 * and PageChangedListener highlights the dot for the page number modulo the dot count. onResume
 * starts a task that moves the pager forward every five seconds, and onPause stops it. The
 * hospital data fetched in onResume goes to the binding screen that popDialog offers when the user
 * has no hospital.
 */
package com.ralvovo.pregnancy.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.jiadao.corelibs.utils.ListUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.DynamicDetailActivity;
import com.ralvovo.pregnancy.activity.DynamicListActivity;
import com.ralvovo.pregnancy.activity.GoodNewsActivity;
import com.ralvovo.pregnancy.activity.HelpActivity;
import com.ralvovo.pregnancy.activity.ScanActivity;
import com.ralvovo.pregnancy.activity.TreatProcessActivity;
import com.ralvovo.pregnancy.activity.UploadProfileActivity;
import com.ralvovo.pregnancy.activity.WebViewActivity;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.DynamicBean;
import com.ralvovo.pregnancy.bean.GoodNewsBean;
import com.ralvovo.pregnancy.bean.HospitalBean;
import com.ralvovo.pregnancy.bean.ListBaseBean;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.fragment.BaseFragment;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;
import com.ralvovo.pregnancy.listener.OnContinuousClickListener;
import com.ralvovo.pregnancy.storage.JDStorage;
import com.ralvovo.pregnancy.utils.JDUtils;
import com.ralvovo.pregnancy.utils.UIUtils;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;
import com.ralvovo.pregnancy.widget.dialog.FanrAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IndexPageFragment extends BaseFragment {
    /**
     * Shared by every banner ImageView: images are cached in memory and on disk, and rolling_pic
     * is shown while loading, on failure and for an empty URI.
     */
    public static final DisplayImageOptions rollingDisplayOpts = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.rolling_pic)
            .showImageForEmptyUri(R.drawable.rolling_pic)
            .showImageOnLoading(R.drawable.rolling_pic)
            .build();

    @InjectView(R.id.vp_advertise)
    ViewPager mViewPager;

    @InjectView(R.id.panel_indicator_area)
    LinearLayout mIndicatorPanel;

    @InjectView(R.id.panel_dynamic_area)
    LinearLayout panelDynamicArea;

    @InjectView(R.id.head_title)
    TextView headtv;

    @InjectView(R.id.helpicon_btn)
    ImageView helpbtn;

    @InjectView(R.id.scan_btn)
    ImageView scanbtn;

    @InjectView(R.id.button_more_dynamic)
    TextView btnMore;

    @InjectView(R.id.iv_dynamic_more)
    ImageView ivMore;

    /**
     * Created in getContentView and null before it; the rolling task checks it for null.
     */
    RollingPageAdapter mAdapter;
    PageChangedListener mPageChangedListener;

    /**
     * Replaced by each startRollImage call and shut down in onPause.
     */
    ScheduledExecutorService executorService;

    /**
     * Start of the five-minute window that initDynamic checks; at 0 the first check always passes.
     */
    private long lastRefreshTime = 0;

    /**
     * Cache of banner ImageViews indexed by slot, filled lazily by instantiateItem; it is cleared
     * when new banner URLs arrive so the views are rebuilt.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Each entry is a JSON string; the adapter reads its imgUrl, other and name keys.
     */
    private List<String> rollingImageList = new ArrayList<>();
    protected String clazName = this.getClass().getSimpleName();

    @InjectView(R.id.panel_good_news_area)
    RelativeLayout goodNewsArea;

    @InjectView(R.id.panel_more)
    View panelMore;

    @InjectView(R.id.tv_good_news)
    TextView tvGoodNews;

    private List<GoodNewsBean> goodNewsBeanList;
    private int width;
    private int height;

    /**
     * Read from storage as a string with default "0"; Double.valueOf throws NumberFormatException
     * if the stored text is not a number.
     */
    Double lng = Double.valueOf(JDStorage.getInstance().getStringValue("lng", "0")); // 经度

    Double lat = Double.valueOf(JDStorage.getInstance().getStringValue("lat", "0"));
    //组织数据
    JSONArray hospitalArray = null;
    /**
     * Set by the reqHosList callback in onResume and null until it succeeds, so popDialog can pass
     * null extras.
     */
    List<Object> hospitalList = null;
    JSONObject defaulthos = null;

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.inject must run right after inflating, because every line below uses
        // injected views.
        View view = inflater.inflate(R.layout.fragment_index_page, container, false);
        ButterKnife.inject(this, view);
        // Full screen width and 160dp converted to pixels; these are the layout sizes of every
        // banner ImageView.
        width = UIUtils.getScreenSize(getActivity()).x;
        height = UIUtils.convertDpToPixel(160, getActivity());
        mAdapter = new RollingPageAdapter();
        mViewPager.setAdapter(mAdapter);
        mPageChangedListener = new PageChangedListener();
        mViewPager.addOnPageChangeListener(mPageChangedListener);

        panelMore.setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                Intent intent = new Intent(getActivity(), DynamicListActivity.class);
                startActivity(intent);
            }
        });
        // The request is asynchronous, so setDefaultRollingImage first runs on the current list;
        // while it is empty, the pager shows the rolling_pic background until data arrives.
        initRollingPics();
        setDefaultRollingImage();

        helpbtn.setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                //跳转到帮助页面
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
            }
        });

        scanbtn.setOnClickListener(new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                //打开扫码界面
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu is turned on before super.onCreate so onCreateOptionsMenu is called for
        // this fragment.
        if (!hasOptionsMenu()) {
            setHasOptionsMenu(true);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the banner list only when the response holds a URL that is not in the current list.
     * Example: with [a,b], a response [a,b] or [a] changes nothing, while [a,c] finds c, so the
     * list is replaced, the view cache cleared, the adapter refreshed and the dots rebuilt. The
     * break stops the loop after the first new URL.
     */
    private void initRollingPics() {
        JDHttpClient.getInstance().reqRollingPicList(getActivity(), new JDHttpResponseHandler<List<String>>(new TypeReference<BaseBean<List<String>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<String>> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {

                    for (String picUrl : result.getData()) {
                        if (!rollingImageList.contains(picUrl)) {
                            rollingImageList = result.getData();
                            // Cache cleared before notifying, so instantiateItem builds views for
                            // the new URLs instead of reusing old images.
                            imageViewList.clear();
                            mAdapter.notifyDataSetChanged();
                            setDefaultRollingImage();
                            break;
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("TAGSTATUS", "HIDECHANGE");
        // Reloads the banner each time the fragment is shown again.
        if (!hidden) {
            initRollingPics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-scroll, which onPause stopped.
        startRollImage();
        Log.i("TAGSTATUS", "RESUME");
        initDynamic();
        JDHttpClient.getInstance().reqGoodNews(getActivity(), new JDHttpResponseHandler<List<GoodNewsBean>>(new TypeReference<BaseBean<List<GoodNewsBean>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<GoodNewsBean>> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    // The view may already be released by reset when this late callback runs, so
                    // the ticker is updated only while it is still bound.
                    if (tvGoodNews != null) {
                        UserBean userBean = fanrApp.userManager.getUserBean();
                        HospitalBean hospitalBean = userBean.getHospital();
                        // Ticker text appears only for a user with a bound hospital; otherwise it
                        // is cleared.
                        if (hospitalBean != null) {
                            goodNewsBeanList = result.getData();
                            String str = "";
                            if (!ListUtils.isEmpty(goodNewsBeanList)) {
                                for (GoodNewsBean goodNewsBean : goodNewsBeanList) {
                                    if (goodNewsBean != null) {
                                        // Descriptions are joined with a run of spaces after each
                                        // one, null entries skipped. Example: ["A","B"] gives "A",
                                        // spaces, "B", spaces.
                                        str = str + goodNewsBean.getDescription();
                                        str = str + "                ";
                                    }
                                }
                            }
                            tvGoodNews.setText(str);
                        } else {
                            tvGoodNews.setText("");
                        }
                        // The area's click listener is set on every successful response while the
                        // ticker view is bound.
                        goodNewsArea.setOnClickListener(new OnContinuousClickListener() {
                            @Override
                            public void onContinuousClick(View v) {
                                Intent intent = new Intent(getActivity(), GoodNewsActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        });
        //加载周边医院列表
        JDHttpClient.getInstance().reqHosList(getActivity(), lng, lat, new JDHttpResponseHandler<Object>(new TypeReference<BaseBean<Object>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<Object> result) {
                super.onRequestCallback(result);
                // This response is checked by info code 200, not isSuccess. Its data must be a
                // fastjson JSONObject holding "hospitalList" and "default", or the casts throw
                // ClassCastException.
                if (result.getInfoCode() == 200) {
                    JSONObject jsonObject = (JSONObject) result.getData();
                    hospitalArray = (JSONArray) jsonObject.get("hospitalList");
                    // Arrays.asList wraps the array's contents as a fixed-size list, which
                    // popDialog passes as a Serializable extra.
                    hospitalList = Arrays.asList(hospitalArray.toArray());
                    defaulthos = (JSONObject) jsonObject.get("default");

                }
            }

        });

    }

    private void initDynamic() {
        // 1000 * 60 * 5 = 300000 ms, so a refresh is skipped if fewer than five minutes have
        // passed since lastRefreshTime.
        if (System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 5) {
            JDHttpClient.getInstance().reqDynamicList(getActivity(), 1, new JDHttpResponseHandler<ListBaseBean<List<DynamicBean>>>(new TypeReference<BaseBean<ListBaseBean<List<DynamicBean>>>>() {
            }) {
                @Override
                public void onRequestCallback(final BaseBean<ListBaseBean<List<DynamicBean>>> result) {
                    super.onRequestCallback(result);
                    if (result.isSuccess()) {
                        if (panelDynamicArea != null) {
                            // Old rows are removed first so repeated refreshes do not stack rows.
                            panelDynamicArea.removeAllViews();
                            // An empty page gets a centred "no dynamics" label, and the more
                            // button and arrow are hidden.
                            if (ListUtils.isEmpty(result.getData().getResult())) {
                                TextView tv = new TextView(getActivity());
                                tv.setGravity(Gravity.CENTER);
                                tv.setText("暂时没有动态！");
                                tv.setMinHeight(UIUtils.convertDpToPixel(60, getActivity()));
                                tv.setTextColor(getResources().getColor(R.color.text_74));
                                btnMore.setVisibility(View.GONE);
                                ivMore.setVisibility(View.GONE);
                                panelDynamicArea.addView(tv);
                            } else {
                                // Shows min(size, 2) rows; for example 5 results give 2 rows and 1
                                // gives 1.
                                int i = result.getData().getResult().size() < 2 ? result.getData().getResult().size() : 2;
                                for (int j = 0; j < i; j++) {
                                    LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_dynamic_index, null);
                                    ImageView ivHead = (ImageView) ll.findViewById(R.id.iv_head);
                                    TextView tvName = (TextView) ll.findViewById(R.id.tv_name);
                                    TextView tvDate = (TextView) ll.findViewById(R.id.consult_price_tv);
                                    TextView tvContent = (TextView) ll.findViewById(R.id.tv_content);

                                    final DynamicBean dynamicBean = result.getData().getResult().get(j);
                                    ImageLoaderUtils.displayImageForDefaultHead(ivHead, JDUtils.getRemoteImagePath(dynamicBean.getIcon()));
                                    tvName.setText(dynamicBean.getName());
                                    tvDate.setText(JDUtils.formatDate(dynamicBean.getCreateTime(), "yyyy-MM-dd HH:mm"));
                                    tvContent.setText(dynamicBean.getContent());
                                    // The index is captured for the listener; the detail screen
                                    // gets the whole page-1 list through its static field, plus
                                    // this index and page number 1.
                                    final int position = j;
                                    ll.setOnClickListener(new OnContinuousClickListener() {
                                        @Override
                                        public void onContinuousClick(View v) {
                                            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
                                            DynamicDetailActivity.dynamicBeanList = result.getData().getResult();
                                            intent.putExtra("KEY_DYNAMIC_INDEX", position);
                                            intent.putExtra("KEY_DYNAMIC_PAGE_INDEX", 1);
                                            startActivity(intent);
                                        }
                                    });

                                    // A divider is added unless j is the last item of the whole
                                    // result, not the last row shown: with 5 results both rows get
                                    // one, with 2 results only the first does.
                                    if (j != result.getData().getResult().size() - 1) {
                                        View view = new View(getActivity());
                                        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                        view.setLayoutParams(lLayoutParams);
                                        view.setBackgroundColor(getResources().getColor(R.color.divider_color));
                                        ll.addView(view);
                                    }

                                    panelDynamicArea.addView(ll);
                                }
                            }
                        }
                    }
                }

            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAGSTATUS", "PAUSE");
        stopRollImage();
    }

    /**
     * shutdown stops further scheduled runs; a page step already posted to the main handler can
     * still run.
     */
    public void stopRollImage() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    public void startRollImage() {
        if (executorService != null) {
            executorService.shutdown();
        }
        // The previous executor is shut down before a new one is made, so each call leaves just
        // one rolling task scheduled by this fragment.
        executorService = Executors.newScheduledThreadPool(3);
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The task runs on a pool thread, so it posts to the main handler; Android views
                // must be touched on the UI thread.
                fanrApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewPager != null && mAdapter != null) {
                            // The adapter is refreshed and the page moved one step forward every 5
                            // seconds after a first 5-second delay; with more than one image the
                            // count is Integer.MAX_VALUE, so the forward steps never run out.
                            mAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        }
                    }
                });
            }
        }, 5L, 5L, TimeUnit.SECONDS);
    }

    /**
     * Shows a banner that looks endless by mapping a huge range of virtual page numbers onto the
     * few images, reusing one cached ImageView per slot.
     */
    private class RollingPageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Example: 3 images give Integer.MAX_VALUE pages, 1 image gives 1 page and an empty
            // list gives 0.
            return rollingImageList.size() > 1 ? Integer.MAX_VALUE : rollingImageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Maps the virtual page to an image index; for example page 7 with 3 images gives
            // index 1.
            final int pos = position % rollingImageList.size();
            // Creates an image view only when none has been cached for this slot yet. Each slot
            // builds its view once and then reuses it for every virtual page that maps to it. The
            // slot is the index, but with two images the pages on both sides of the current one
            // share an index, so each index then gets two slots (page modulo 4).
            int slot = position % (rollingImageList.size() == 2 ? 4 : rollingImageList.size());
            // Pads the cache with nulls so get and set at slot are in range.
            while (imageViewList.size() <= slot) {
                imageViewList.add(null);
            }
            if (imageViewList.get(slot) == null) {
                ImageView iv = new ImageView(getActivity());
                iv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                //现在有一个字符串
                String picjsonstr = rollingImageList.get(pos);
                //转成json
                JSONObject jsonObject = JSONObject.parseObject(picjsonstr);
                // The image URL comes from the entry's imgUrl key and is made remote by JDUtils
                // before loading.
                String picstr = jsonObject.getString("imgUrl");

                ImageLoaderUtils.displayImageForIv(iv, JDUtils.getRemoteImagePath(picstr), rollingDisplayOpts);
                imageViewList.set(slot, iv);
            }

            ImageView view = imageViewList.get(slot);
            // A reused view may still sit in the container from another page; Android throws
            // IllegalStateException when addView gets a child that already has a parent, so it is
            // detached first.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }

            container.addView(view);
            // The listener is set again on each call so it reads the entry for this page's pos. It
            // opens WebViewActivity with the entry's other URL, its name and the user's token, and
            // does nothing when other is absent.
            view.setOnClickListener(new OnContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    String urlstr = JSONObject.parseObject(rollingImageList.get(pos)).getString("other");
                    final String name = JSONObject.parseObject(rollingImageList.get(pos)).getString("name");
                    final String token = fanrApp.userManager.getUserBean().getToken();
                    if (urlstr != null) {
                        Log.i("POSITION:111:--", urlstr);
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);

                        intent.putExtra("urlstr", urlstr);
                        intent.putExtra("name", name);
                        intent.putExtra("token", token);
                        startActivity(intent);
                    }

                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    private class PageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Highlights the dot at page modulo dot count; for example page 10 with 3 dots selects dot
         * 1. The dot count matches the image count after setDefaultRollingImage.
         */
        @Override
        public void onPageSelected(int position) {
            if (mIndicatorPanel != null && mIndicatorPanel.getChildCount() > 0) {
                int pos = position % mIndicatorPanel.getChildCount();
                for (int i = 0; i < mIndicatorPanel.getChildCount(); i++) {
                    ImageView iv = (ImageView) mIndicatorPanel.getChildAt(i);
                    if (i == pos) {
                        iv.setImageResource(R.drawable.pager_indicator_selected);
                    } else {
                        iv.setImageResource(R.drawable.pager_indicator_nor);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * With no images, the pager gets the rolling_pic background. Otherwise the dots are rebuilt,
     * one per image with a 3dp left margin and the first selected, and the background is removed
     * so the images show.
     */
    private void setDefaultRollingImage() {
        if (ListUtils.isEmpty(rollingImageList)) {
            mViewPager.setBackgroundResource(R.drawable.rolling_pic);
        } else {
            mIndicatorPanel.removeAllViews();
            for (int i = 0; i < rollingImageList.size(); i++) {
                ImageView iv = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = UIUtils.convertDpToPixel(3, getActivity());
                if (i == 0) {
                    iv.setImageResource(R.drawable.pager_indicator_selected);
                } else {
                    iv.setImageResource(R.drawable.pager_indicator_nor);
                }
                mIndicatorPanel.addView(iv, params);
            }
            mViewPager.setBackgroundDrawable(null);
        }
    }


    /**
     * The four panel handlers below share one rule: a user without a hospital gets the binding
     * dialog, and others open TreatProcessActivity with a URL key that names which page to load.
     * The view injector wires these handlers with debounced listeners.
     */
    @OnClick(R.id.panel_reservation)
    void showReservation() {

        UserBean userBean = fanrApp.userManager.getUserBean();
        HospitalBean hospitalBean = userBean.getHospital();
        if (hospitalBean == null) {
            popDialog();

        } else {
            Intent intent = new Intent(getActivity(), TreatProcessActivity.class);
            intent.putExtra("URL", "RESERVATION_URL");
            startActivity(intent);
        }
    }

    /**
     * Same hospital check as showReservation; opens the doctor advice page.
     */
    @OnClick(R.id.panel_task_area)
    void showTask() {
        UserBean userBean = fanrApp.userManager.getUserBean();
        HospitalBean hospitalBean = userBean.getHospital();
        if (hospitalBean == null) {

            popDialog();
        } else {
            Intent intent = new Intent(getActivity(), TreatProcessActivity.class);
            intent.putExtra("URL", "DOCTOR_ADVICE_URL");
            startActivity(intent);
        }
    }

    /**
     * Same hospital check; opens the check result page.
     */
    @OnClick(R.id.panel_visit_area)
    void showCheckResult() {
        UserBean userBean = fanrApp.userManager.getUserBean();
        HospitalBean hospitalBean = userBean.getHospital();
        if (hospitalBean == null) {
            popDialog();
        } else {
            Intent intent = new Intent(getActivity(), TreatProcessActivity.class);
            intent.putExtra("URL", "CHECK_RESULT_URL");
            startActivity(intent);
        }
    }

    /**
     * Same hospital check; opens the treatment process page.
     */
    @OnClick(R.id.panel_answers_area)
    void showTreatHis() {
        UserBean userBean = fanrApp.userManager.getUserBean();
        HospitalBean hospitalBean = userBean.getHospital();
        if (hospitalBean == null) {
            popDialog();
        } else {
            Intent intent = new Intent(getActivity(), TreatProcessActivity.class);
            intent.putExtra("URL", "TREAT_PROCESS_URL");
            startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TAGSTATUS", "DESTROY");
        // Removes the page listener added in getContentView.
        if (mPageChangedListener != null && mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangedListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with the activity's inflater into the given menu.
        getActivity().getMenuInflater().inflate(R.menu.menu_support, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here: it logs an "OnlineHelp" event to Umeng analytics and
        // opens the help screen.
        switch (item.getItemId()) {
            case R.id.helpicon:
                MobclickAgent.onEvent(getActivity(), "OnlineHelp");
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
                break;
        }
        // super is called even after handling, so the result is whatever the base returns.
        return super.onOptionsItemSelected(item);
    }

    public void popDialog() {
        // Confirming opens UploadProfileActivity with the default hospital and the hospital list
        // from reqHosList; both are null if that request has not succeeded yet. Cancelling only
        // dismisses.
        final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
        dialog.showAlertContent(getFragmentManager(), "这就绑定", "改日再议", "需要绑定生殖中心才能继续使用该功能，确定要绑定么？", true, new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), UploadProfileActivity.class);
                intent.putExtra("defaulthos", defaulthos);
                intent.putExtra("hospitalList", (Serializable) hospitalList);
                getActivity().startActivity(intent);
            }
        }, new OnContinuousClickListener() {
            @Override
            public void onContinuousClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onUserChanged(UserBean userBean) {
        super.onUserChanged(userBean);
        // Sets the header to the hospital's abbreviation; the header stays as it was when the user
        // or hospital is null.
        if (userBean != null && userBean.getHospital() != null) {
            headtv.setText(userBean.getHospital().getAbbreviation());
        }
    }
}
