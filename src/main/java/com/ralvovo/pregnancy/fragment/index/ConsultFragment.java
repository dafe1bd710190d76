/*
 * Shows the consult screen as one list of doctors, built a page at a time from the server.
 * getContentView sets up the adapter with three row layouts and starts the first request.
 * getAdvisedDoctor sends the request, and its callback parses the "all" array and, on page 1 only,
 * the "consulted" array. parseConsultDocData then turns these into row maps appended to dataSource
 * and tells the adapter to redraw. Load-more moves to the next page and appends to the list, while
 * pull-refresh returns to page 1 and clears dataSource first. The options menu opens the list of
 * the user's own consultations.
 */
package com.ralvovo.pregnancy.fragment.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.jiadao.corelibs.utils.ListUtils;
import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.ConsultListActivity;
import com.ralvovo.pregnancy.activity.DoctorActivity;
import com.ralvovo.pregnancy.adapter.SocialStreamAdapter;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.fragment.BaseFragment;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;
import com.ralvovo.pregnancy.manager.UserManager;
import com.ralvovo.pregnancy.utils.JDUtils;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;
import com.ralvovo.pregnancy.widget.FanrRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 咨询首页
 */
public class ConsultFragment extends BaseFragment implements UserManager.OnUserStateChangeListener {
    /**
     * The row maps' itemType values 0, 1 and 2 match these positions: doctor row, header row and
     * consulted-doctor row.
     */
    private static final int[] RESOUCE = new int[]{R.layout.item_consult_doctor_grid, R.layout.item_doctor_header, R.layout.item_consulted_doctor_grid};
    /**
     * Keys pair with the view ids in ITEM_CONTENT_TO by position. Index 12, doctorId, has no view
     * and is read by the click handler.
     */
    private static final String[] ITEM_CONTENT_FROM = {"picture", "name", "title", "hospital", "price", "replyCounts", "goodSkill", "judgeCount", "judgeStarCount", "judgeScore", "judgeTotalCount", "doctorProduce", "doctorId"};
    private static final int[] ITEM_CONTENT_TO = new int[]{R.id.iv_pic, R.id.tv_name, R.id.tv_docTitle, R.id.tv_hos, R.id.tv_price, R.id.tv_replycount, R.id.tv_goodskills, R.id.tv_judgecount, R.id.rating_view};
    private static final String[] ITEM_HEADER_FROM = {"type"};
    private static final int[] ITEM_HEADER_TO = new int[]{R.id.tv_type_name};
    private static final String[] ITEM_CONSULTED_FROM = {"picture", "name", "title", "doctorId"};
    private static final int[] ITEM_CONSULTED_TO = new int[]{R.id.iv_pic, R.id.tv_name, R.id.tv_docTitle};

    /**
     * One-based page sent to the server. Load-more raises it, refresh sets it back to 1, and a
     * failed later page lowers it again.
     */
    private int mPage = 1;
    /**
     * Page size. A reply with exactly this many doctors means another page may follow.
     */
    private final int itemCount = 20;
    private int mPos = 0;
    /**
     * Both arrays hold only the latest reply. consultedocs is filled only for page 1.
     */
    JSONArray alldocs;//全部医生
    JSONArray consultedocs;//已经咨询的医生
    @InjectView(R.id.gv_doctors)
    FanrRefreshListView mListView;

    private SocialStreamAdapter mAdapter = null;
    /**
     * Flat row list shown by the adapter and read by position in the click handler. Each page's
     * rows are appended to it.
     */
    private List<Map<String, Object>> dataSource = new ArrayList<>();

    public ConsultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consult, container, false);
        ButterKnife.inject(this, view);
        // Both maps are keyed by layout id, so each row layout gets its own key-to-view pairs.
        HashMap<Integer, String[]> fromMap = new HashMap<>();
        fromMap.put(RESOUCE[0], ITEM_CONTENT_FROM);
        fromMap.put(RESOUCE[1], ITEM_HEADER_FROM);
        fromMap.put(RESOUCE[2], ITEM_CONSULTED_FROM);
        HashMap<Integer, int[]> toMap = new HashMap<>();
        toMap.put(RESOUCE[0], ITEM_CONTENT_TO);
        toMap.put(RESOUCE[1], ITEM_HEADER_TO);
        toMap.put(RESOUCE[2], ITEM_CONSULTED_TO);
        getAdvisedDoctor();

        mAdapter = new SocialStreamAdapter(getActivity(), dataSource, RESOUCE, fromMap, toMap, 0, 0, ImageLoaderUtils.headDisplayOpts);
        mListView.setAdapter(mAdapter);
        mListView.setCanLoadMore(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A list position indexes dataSource directly. Header rows have no doctorId, and
                // a tap on one opens nothing.
                if (dataSource.get(position).get("doctorId") == null) {
                    return;
                }
                String doctorId = String.valueOf(dataSource.get(position).get("doctorId"));
                ToastUtils.show(getActivity(), doctorId);
                Intent intent = new Intent();
                intent.setClass(getActivity(), DoctorActivity.class);
                // The id goes to DoctorActivity as text, whatever type the map held.
                intent.putExtra("KEY_CURRENT_DOCTOR", doctorId);
                startActivity(intent);
            }
        });

        mListView.setOnLoadMoreListener(new FanrRefreshListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page moves forward before the request. The failure branch of the callback
                // moves it back.
                mPage++;
                getAdvisedDoctor();
            }
        });

        mListView.setPullRefreshEnable(true);
        mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the rows and both arrays lets the page-1 reply rebuild both headers
                // from scratch. Without the clear, the old rows would stay above the new ones.
                mPage = 1;
                consultedocs = null;
                alldocs = null;
                dataSource.clear();
                getAdvisedDoctor();
            }
        });

        return view;
    }

    /**
     * 获取全部推荐医生
     */
    private void getAdvisedDoctor() {
        JDHttpClient.getInstance().requestDocList(getActivity(), mPage, itemCount, new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {

            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    dismissLoadingView();
                    // The payload is a JSON string holding an object with "all" and "consulted"
                    // arrays.
                    JSONObject obj = JSON.parseObject(result.getData());
                    alldocs = JSON.parseArray(obj.get("all").toString());
                    mListView.setPullRefreshing(false);

                    // Later pages set consultedocs to null, so parseConsultDocData does not repeat
                    // the consulted section on them.
                    if (mPage == 1) {
                        consultedocs = JSON.parseArray(obj.get("consulted").toString());
                    } else {
                        consultedocs = null;
                    }

                    // For example, 20 doctors keeps load-more open, while 7 doctors ends paging
                    // with no footer shown.
                    if (alldocs != null && alldocs.size() == itemCount) {
                        mListView.onLoadComplete();
                    } else {
                        mListView.onLoadCompleteNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
                    }
                    parseConsultDocData();
                } else {
                    // The spinner stops. A later page that failed ends its load-more and is asked
                    // for again at the next one.
                    mListView.setPullRefreshing(false);
                    if (mPage > 1) {
                        mPage--;
                        mListView.onLoadComplete();
                    }
                    setLoadingState(2);
                }
            }
        });
    }

    /**
     * 对获取的数据进行解析，并构造新的data数据
     */
    private void parseConsultDocData() {

        // For example, page 1 with 2 consulted and 20 doctors appends 24 rows: a header, the 2
        // consulted doctors, a second header and the 20 doctors. Page 2 then appends its 20
        // doctors with no header.
        if (!ListUtils.isEmpty(consultedocs)) {
            addHeader("咨询过的医生");
            for (Object obj : consultedocs) {
                addConsultedDoctorToList(obj);
            }
        }

        if (!ListUtils.isEmpty(alldocs)) {
            if (mPage == 1) {
                addHeader("全部医生");
            }
            for (Object obj : alldocs) {
                addDoctorToList(obj);
            }
        }

        // This runs once per reply, after every row for that page has been added.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reached from the myques menu item.
     */
    void clickMyConsult() {
        startActivity(new Intent(getActivity(), ConsultListActivity.class));
    }

    /**
     * @param headerName 头的名字
     */
    private void addHeader(String headerName) {
        Map<String, Object> headerMap = new HashMap<>();
        // A header row has no doctorId, so taps on it are ignored.
        headerMap.put(ITEM_HEADER_FROM[0], headerName);
        headerMap.put("itemType", 1);
        dataSource.add(headerMap);
    }

    /**
     * @param obj 咨询过的医生
     */
    private void addConsultedDoctorToList(Object obj) {
        Map<String, Object> map = new HashMap<>();
        // The server's doctorImg, doctorName and doctorRole fields are stored under the picture,
        // name and title keys. The image path goes through JDUtils.getRemoteImagePath first.
        map.put(ITEM_CONSULTED_FROM[0], JDUtils.getRemoteImagePath(((JSONObject) obj).getString("doctorImg")));
        map.put(ITEM_CONSULTED_FROM[1], ((JSONObject) obj).getString("doctorName"));
        map.put(ITEM_CONSULTED_FROM[2], ((JSONObject) obj).getString("doctorRole"));
        map.put(ITEM_CONSULTED_FROM[3], ((JSONObject) obj).getString("doctorId"));
        map.put("itemType", 2);
        dataSource.add(map);
    }

    /**
     * @param obj 医生
     */
    private void addDoctorToList(Object obj) {
        Map<String, Object> map = new HashMap<>();
        map.put(ITEM_CONTENT_FROM[0], JDUtils.getRemoteImagePath(((JSONObject) obj).getString("picture")));
        map.put(ITEM_CONTENT_FROM[1], ((JSONObject) obj).getString("doctorName"));
        map.put(ITEM_CONTENT_FROM[2], ((JSONObject) obj).getString("position"));
        map.put(ITEM_CONTENT_FROM[3], ((JSONObject) obj).getString("hospitalName"));
        map.put(ITEM_CONTENT_FROM[4], ((JSONObject) obj).getString("price"));
        map.put(ITEM_CONTENT_FROM[5], ((JSONObject) obj).getString("replyCounts"));
        map.put(ITEM_CONTENT_FROM[6], ((JSONObject) obj).getString("goodSkill"));
        // 评价数只显示整数部分
        map.put(ITEM_CONTENT_FROM[7], "(" + ((JSONObject) obj).getString("judgeCount").split("\\.")[0] + ")");
        // Index 8 is the key judgeStarCount, so the judgeScore value is stored under that key and
        // pairs with rating_view.
        map.put(ITEM_CONTENT_FROM[8], ((JSONObject) obj).getString("judgeScore"));
        // The click handler reads this value to open the doctor's page.
        map.put(ITEM_CONTENT_FROM[12], ((JSONObject) obj).getString("doctorId"));
        map.put("itemType", 0);
        dataSource.add(map);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with the activity's inflater, not the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_myconsult, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.myques:
                clickMyConsult();
                break;

            default:
                break;
        }

        // The superclass result is returned even after myques has been handled.
        return super.onOptionsItemSelected(item);
    }
}
