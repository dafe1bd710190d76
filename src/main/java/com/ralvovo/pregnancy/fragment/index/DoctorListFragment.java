/*
 * Shows a pull-to-refresh, pageable list of doctors that can be filtered by hospital or by
 * treatment project, and opens a consultation screen for a tapped doctor. initDataSource starts
 * three requests: one page of doctors, the hospital names for the hospital wheel, and the project
 * names for the project wheel. Doctor replies collect in doctorBeanList and become row maps in
 * dataSource through parseData and addDoctorToList, and the adapter draws those maps.
 * findDocByCode swaps in a single unpaged project query. The refresh, load-more and dialog
 * handlers share curPageNo, lastSelector and hospitalID, and these decide which query each handler
 * repeats.
 */
package com.ralvovo.pregnancy.fragment.index;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.jiadao.corelibs.utils.ListUtils;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.ConsultListActivity;
import com.ralvovo.pregnancy.activity.ConsultationTipsActivity;
import com.ralvovo.pregnancy.adapter.SocialStreamAdapter;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.ConsultDoctorList;
import com.ralvovo.pregnancy.bean.DoctorBean;
import com.ralvovo.pregnancy.bean.HospitalBean;
import com.ralvovo.pregnancy.bean.ListBaseBean;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.fragment.BaseFragment;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;
import com.ralvovo.pregnancy.utils.JDUtils;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;
import com.ralvovo.pregnancy.widget.FanrRefreshListView;
import com.ralvovo.pregnancy.widget.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListFragment extends BaseFragment {

    @InjectView(R.id.listviewd)
    FanrRefreshListView mListView;
    private ConsultDoctorList reqDoctorList = new ConsultDoctorList();
    private int mPage = 0;
    private final int itemCount = 20;
    private int mPos = 0;
    private int mnSelectItem = 0;

    /**
     * Every doctor received since the last reset. Callers clear it together with dataSource before
     * a new query so the two stay in step.
     */
    private List<DoctorBean> doctorBeanList = new ArrayList<>();
    // 适配器
    private SocialStreamAdapter mAdapter = null;

    /**
     * Row maps the adapter renders. A doctor row holds its bean under "data" and has itemType 0,
     * and a header row has itemType 1 and no "data".
     */
    private List<Map<String, Object>> dataSource = new ArrayList<>();
    /**
     * Next page the hospital query asks for. It starts at 1, goes back to 1 before every new
     * query, and moves forward only when a page returns doctors.
     */
    private int curPageNo = 1;
    @InjectView(R.id.hosselectd_tv)
    CheckBox tv_selecthos;
    @InjectView(R.id.majoratd_tv)
    CheckBox tv_master;

    /**
     * Used as keys of the from/to maps built in getContentView, so each layout gets its own map
     * keys and view ids.
     */
    private static final int[] RESOUCE = new int[]{R.layout.item_consult_doctor_grid, R.layout.item_doctor_header};
    /**
     * Map keys written by addDoctorToList. Key n is shown in view ITEM_CONTENT_TO[n], so the two
     * arrays must keep the same order and length.
     */
    private static final String[] ITEM_CONTENT_FROM = {"IMAGE_HEAD_PATH", "name", "title", "hospital", "price",};
    private static final int[] ITEM_CONTENT_TO = {R.id.iv_pic, R.id.tv_name, R.id.tv_docTitle, R.id.tv_hos, R.id.tv_price,};
    private static final String[] ITEM_HEADER_FROM = {"type"};
    private static final int[] ITEM_HEADER_TO = {R.id.tv_type_name};
    /**
     * Hospitals from the last successful hospital-list reply. The dialogs turn a picked
     * abbreviation into a hospital id by searching this list.
     */
    private ArrayList<HospitalBean> dataList = new ArrayList<>();
    private String hospitalID;
    /**
     * Abbreviation currently picked in the hospital wheel. Like hoslist it is static, so every
     * instance of this fragment shares it.
     */
    private static String hospital;
    /**
     * Project names where index i holds the name the server sent under key i + 1, the same offset
     * findDocByCode adds back.
     */
    private ArrayList<String> codeList = new ArrayList<>();
    private static ArrayList<String> hoslist=new ArrayList<>();
    private String code;
    private String lastHOSID;
    /**
     * -1 means the list shows the hospital query. Any other value is the codeList index of the
     * last project picked, and pull-to-refresh repeats that project query.
     */
    private int lastSelector = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 有menu
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * 获得content的视图 子类需要在此方法中对自己的视图初始化 此处请用inflater代替LayoutInflater.from(getActivity())
     */
    @Override
    public View getContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // The view is not attached to container here because the fragment returns it and the
        // caller attaches it.
        View view = inflater.inflate(R.layout.fragment_doctor_list, container,
                false);
        // Must run before the listeners below, since mListView and both check boxes stay null
        // until injection.
        ButterKnife.inject(this, view);

        // 初始化适配器
        HashMap<Integer, String[]> resContentFromMap = new HashMap<Integer, String[]>();
        // Both maps are keyed by layout resource id, so the adapter can look up the keys and
        // target views for whichever layout a row uses.
        resContentFromMap.put(RESOUCE[0], ITEM_CONTENT_FROM);
        resContentFromMap.put(RESOUCE[1], ITEM_HEADER_FROM);

        HashMap<Integer, int[]> resContentToMap = new HashMap<Integer, int[]>();
        resContentToMap.put(RESOUCE[0], ITEM_CONTENT_TO);
        resContentToMap.put(RESOUCE[1], ITEM_HEADER_TO);

        // 初始化适配器
        mAdapter = new SocialStreamAdapter(getActivity(), dataSource,
                RESOUCE, resContentFromMap, resContentToMap,
                0, 0, ImageLoaderUtils.headDisplayOpts, itemCount, mPos);

        // 刷新响应
        mListView.setOnPullRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both lists are cleared before the request so the reply does not land on top of
                // old rows, and both filter boxes are unchecked.
                curPageNo = 1;
                doctorBeanList.clear();
                dataSource.clear();
                tv_master.setChecked(false);
                tv_selecthos.setChecked(false);
                // Repeats whichever query is current: the hospital query from page 1, or the last
                // project query.
                if(lastSelector==-1){
                    initDataSource(hospitalID, curPageNo);
                }else{
                    findDocByCode(lastSelector);
                }
            }
        });

        mListView.setAdapter(mAdapter);
        mListView.setCanLoadMore(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPage stays 0 in this class, so mPos comes out as position modulo the row count;
                // with 20 rows, position 5 gives 5 and position 20 gives 0.
                mPos = mPage * 10 + position;
                mPos = mPos % dataSource.size();
                DoctorBean doctor = (DoctorBean) dataSource.get(mPos).get("data");
                // Header rows have no "data" entry, so tapping one gives null and nothing opens.
                if (doctor != null) {
                    Intent intent = new Intent(getActivity(), ConsultationTipsActivity.class);
                    intent.putExtra("KEY_CURRENT_DOCTOR", doctor);
                    startActivity(intent);
                }
            }
        });
        tv_selecthos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing by hospital leaves project mode, so a later pull-to-refresh repeats the
                // hospital query.
                lastSelector = -1;
                View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(1);
                wv.setItems(hoslist);
                wv.setSeletion(1);
                // The first shown item is read straight away so that confirming without scrolling
                // still uses it and its id.
                hospital = wv.getSeletedItem();
                // Linear search by abbreviation where the first match wins. If nothing matches,
                // for example before the hospital list has arrived, hospitalID keeps its previous
                // value.
                for (int index = 0; index < dataList.size(); index++) {
                    if (dataList.get(index).getAbbreviation().equals(hospital)){
                        hospitalID = String.valueOf(dataList.get(index).getId());
                        break;
                    }
                }
                Log.i("item", hospital);
                Log.i("selectedIndex", "" + lastSelector);
                // Keeps hospital and hospitalID in step with the wheel, so the load-more listener
                // later pages the same hospital.
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Log.i("item", item);
                        Log.i("selectedIndex", "" + selectedIndex);
                        hospital = item;
                        for (int index = 0; index < dataList.size(); index++) {
                            if (dataList.get(index).getAbbreviation().equals(hospital)){
                                hospitalID = String.valueOf(dataList.get(index).getId());
                                break;
                            }
                        }
                    }
                });

                new AlertDialog.Builder(getActivity(), R.style.Base_V11_Theme_AppCompat_Light_Dialog)
                        .setTitle("选择医院").setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm searches for the picked abbreviation again. With an
                                // empty dataList or no match, no request is made and the current
                                // rows stay.
                                for (int i = 0; i < dataList.size(); i++) {
                                    if (dataList.get(i).getAbbreviation().equals(hospital)) {
                                        curPageNo = 1;
                                        dataSource.clear();
                                        doctorBeanList.clear();
                                        // Starts the hospital query at page 1 with the matched id,
                                        // which is the same id the wheel listener put into
                                        // hospitalID.
                                        initDataSource(String.valueOf(dataList.get(i).getId()), curPageNo);
                                        break;
                                    }
                                }
                                // Unchecking restores the button's look whether or not a query
                                // started.
                                tv_selecthos.setChecked(false);
                            }
                        }).show();
                mAdapter.notifyDataSetChanged();
            }
        });

        tv_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(1);
                wv.setItems(codeList);
                wv.setSeletion(1);
                code = wv.getSeletedItem();
                // lastSelector takes the index the wheel reports, and findDocByCode reads that
                // index as a position in codeList.
                lastSelector = wv.getSeletedIndex();
                Log.i("item", code);
                Log.i("selectedIndex", "" + lastSelector);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Log.i("item", item);
                        Log.i("selectedIndex", "" + selectedIndex);
                        code = item;
                        lastSelector = selectedIndex;
                    }
                });

                new AlertDialog.Builder(getActivity(), R.style.Base_V11_Theme_AppCompat_Light_Dialog)
                        .setTitle("擅长项目").setView(outerView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A request is sent only if the picked name is in codeList, so an
                                // empty codeList makes confirm do nothing but uncheck the box.
                                for (int i = 0; i < codeList.size(); i++) {
                                    if (codeList.get(i).equals(code)) {
                                        curPageNo = 1;
                                        doctorBeanList.clear();
                                        dataSource.clear();
                                        findDocByCode(lastSelector);
                                        break;
                                    }
                                }
                                tv_master.setChecked(false);
                            }
                        }).show();
            }
        });

        // 加载更多
        mListView.setOnLoadMoreListener(new FanrRefreshListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Continues the hospital query at curPageNo with hospitalID. Before any hospital
                // is picked that id is null, the same as the first load.
                initDataSource(hospitalID, curPageNo);
            }
        });

        return view;
    }

    /**
     * selectitem is an index into codeList. The server code is index + 1, sent wrapped in commas:
     * index 2 becomes ",3,". No page number is tracked for this query, and no load-more follows it.
     */
    public void findDocByCode(int selectitem) {
        final int pos = selectitem + 1;
        showLoadingView(1);
        JDHttpClient.getInstance().reqDocByCode(getActivity(), "goodProject", "," + pos + ",", "0", new JDHttpResponseHandler<List<DoctorBean>>(new TypeReference<BaseBean<List<DoctorBean>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<DoctorBean>> result) {
                super.onRequestCallback(result);
                // The spinner and the pull indicator are stopped before the reply is read, so they
                // end even when no doctors come back.
                dismissLoadingView();
                mListView.setPullRefreshing(false);
                // The project query has no pages, so load-more ends with it.
                mListView.onLoadCompleteNoMore(FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
                Log.i("result", String.valueOf(result.getData()));
                // parseData gets the whole doctorBeanList, not just this reply. Callers clear both
                // lists first, so the rows end as exactly this reply, or none when it is null.
                List<DoctorBean> addList = result.getData();
                if (addList != null)
                    doctorBeanList.addAll(addList);
                else
                    dataSource.clear();
                parseData(doctorBeanList);
            }
        });
        // Runs as soon as the request is sent, not when it returns; parseData notifies the adapter
        // again once rows arrive.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 开始加载数据, once: a return to this screen keeps the rows and filter it had
        if (dataSource.isEmpty()) {
            // The first load sends no hospital id.
            initDataSource(null, curPageNo);
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 数据加载完成，开始组装数据到列表中
     *
     * @param doctorList
     */
    private void parseData(List<DoctorBean> doctorList) {
        // A list with no doctors adds no rows, but the adapter is still notified.
        if (!ListUtils.isEmpty(doctorList)) {
            for (DoctorBean bean : doctorList) {
                addDoctorToList(bean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 初始化数据源
     */
    protected void initDataSource(String hospitalid, int pageNo) {
        // Three requests start together. Only the doctor reply hides the loading view, and the two
        // list replies only refill the wheel data.
        showLoadingView(1);
        JDHttpClient.getInstance().reqDoctorList(getActivity(), "", hospitalid, pageNo,
                new JDHttpResponseHandler<ListBaseBean<List<DoctorBean>>>(new TypeReference<BaseBean<ListBaseBean<List<DoctorBean>>>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<ListBaseBean<List<DoctorBean>>> result) {
                        super.onRequestCallback(result);
                        dismissLoadingView();
                        mListView.setPullRefreshing(false);
                        if (result.isSuccess()) {
                            List<DoctorBean> addList = result.getData().getResult();
                            if (addList != null) {
                                doctorBeanList.addAll(addList); // 获取的list
                                // The page moves forward only for a non-empty reply, so after an
                                // empty page the next load-more asks for the same page again.
                                if (addList.size() != 0) // 当有效
                                    curPageNo++;
                            }
                            // Only the new page is passed here, so its rows are appended after the
                            // ones already shown.
                            parseData(addList);
                            // hasNext decides whether load-more stays on or the list stops asking
                            // for more.
                            if (result.getData().isHasNext()) {
                                mListView.onLoadComplete();
                            } else {
                                mListView.onLoadCompleteNoMore(
                                        FanrRefreshListView.NoMoreHandler.NO_MORE_LOAD_NOT_SHOW_FOOTER_VIEW);
                            }
                        } else {
                            // 加载不成功，处理出错视图
                            if (curPageNo == 1) {
                                showLoadingView(2);
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    }
                });
        JDHttpClient.getInstance().reqHospitalList(getActivity(), "",
                new JDHttpResponseHandler<ListBaseBean<List<HospitalBean>>>(new TypeReference<BaseBean<ListBaseBean<List<HospitalBean>>>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<ListBaseBean<List<HospitalBean>>> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            // Cleared only after a successful reply, so a failed request keeps the
                            // hospitals already loaded.
                            dataList.clear();
                            if (result.getData() != null && result.getData().getResult() != null) {
                                dataList.addAll(result.getData().getResult());
                                if (dataList != null) {
                                    // hoslist is rebuilt in dataList order, so the wheel shows
                                    // hospitals in the order the server sent them.
                                    hoslist.clear();
                                    for (int i = 0; i < dataList.size(); i++) {
                                        hoslist.add(dataList.get(i).getAbbreviation());
                                    }
                                }
                            }
                        }
                    }
                });
        JDHttpClient.getInstance().reqGetCodeList(getActivity(), "doctor_good_project",
                new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                }) {
                    @Override
                    public void onRequestCallback(BaseBean<String> result) {
                        super.onRequestCallback(result);
                        if (result.isSuccess()) {
                            codeList.clear();
                            if (result.getData() != null) {
                                try {
                                    JSONObject codeObj = new JSONObject(result.getData());
                                    // Keys are read as "1" to "n", where n is the number of keys;
                                    // {"1":"A","2":"B"} gives codeList [A, B], and picking B later
                                    // sends ",2,". A missing key throws, which leaves only the
                                    // names read before it.
                                    for (int i = 1; i <= codeObj.length(); i++) {
                                        codeList.add(codeObj.getString(String.valueOf(i)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        mAdapter.notifyDataSetChanged();
    }

    // -------------------------------------------------------------------------------------
    // 我的咨询列表
    // -------------------------------------------------------------------------------------

    void clickMyConsult() {
        // Opened from the myques menu item.
        startActivity(new Intent(getActivity(), ConsultListActivity.class));
    }

    // -------------------------------------------------------------------------------------
    // 修改列表视图
    // -------------------------------------------------------------------------------------
    private void addHeader(String tag) {
        // A header row gets itemType 1 and no "data", so the item click handler ignores it.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(ITEM_HEADER_FROM[0], tag);
        map.put("itemType", 1);
        dataSource.add(map);
    }


    /**
     * 添加医生到列表
     *
     * @param bean
     */
    private void addDoctorToList(DoctorBean bean) {
        Map<String, Object> map = new HashMap<String, Object>();
        // 医生基本信息
        map.put(ITEM_CONTENT_FROM[0], JDUtils.getRemoteImagePath(bean.getHeadImg()));
        map.put(ITEM_CONTENT_FROM[1], bean.getRealName());
        // The role code is turned into a display title by setTitle.
        map.put(ITEM_CONTENT_FROM[2], setTitle(bean.getDocRole()));
        map.put(ITEM_CONTENT_FROM[3], bean.getHospitalName());
        // 价格
        if (!TextUtils.isEmpty(bean.getPrice()))
            map.put(ITEM_CONTENT_FROM[4], "￥" + new DecimalFormat("0.00").format(Double.valueOf(bean.getPrice()) / 100.0));
        else
            map.put(ITEM_CONTENT_FROM[4], "￥" + new DecimalFormat("0.00").format(0L));
        // 类型
        map.put("itemType", 0);
        // Data
        map.put("data", bean);

        dataSource.add(map);
    }


    /**
     * Splits the value on commas and appends the label for each code from 1 to 15. An unknown code
     * adds no label, but a comma still follows every part except the last.
     */
    public String setProject(String Project) {
        String[] projects = Project.split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < projects.length; i++) {
            switch (projects[i]) {
                case "1":
                    sb.append("人工授精");
                    break;
                case "2":
                    sb.append("试管婴儿");
                    break;
                case "3":
                    sb.append("第二代试管（ICSI）");
                    break;
                case "4":
                    sb.append("第三代试管PGD/PGS");
                    break;
                case "5":
                    sb.append("输卵管不通");
                    break;
                case "6":
                    sb.append("卵巢早衰");
                    break;
                case "7":
                    sb.append("排卵障碍");
                    break;
                case "8":
                    sb.append("多囊卵巢");
                    break;
                case "9":
                    sb.append("促排卵");
                    break;
                case "10":
                    sb.append("腹腔镜");
                    break;
                case "11":
                    sb.append("宫腔镜");
                    break;
                case "12":
                    sb.append("子宫内膜疾病");
                    break;
                case "13":
                    sb.append("内膜异位");
                    break;
                case "14":
                    sb.append("习惯性流产");
                    break;
                case "15":
                    sb.append("妇科内分泌");
                    break;
            }
            if (i != projects.length - 1)
                sb.append(",");
        }
        return sb.toString().substring(1);
    }

    /**
     * Codes 1 to 6 map to fixed titles, any other string is returned unchanged, and null gives the
     * generic title label.
     */
    public static String setTitle(String title) {
        String myTitle = null;
        if (title != null) {
            switch (title) {
                case "1":
                    myTitle = "主任医师";
                    break;
                case "2":
                    myTitle = "副主任医师";
                    break;
                case "3":
                    myTitle = "主治医师";
                    break;
                case "4":
                    myTitle = "住院医师";
                    break;
                case "5":
                    myTitle = "助理医师";
                    break;
                case "6":
                    myTitle = "其他";
                    break;
                default:
                    myTitle = title;
                    break;
            }
        } else {
            myTitle = "职称";
        }
        return myTitle;
    }

    @Override
    public void onUserChanged(UserBean loginUser) {
        super.onUserChanged(loginUser);
        // Redraws the rows after a login. A null user skips the redraw.
        if (loginUser != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // -------------------------------------------------------------------------------------
    // 菜单相关
    // -------------------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.menu_myconsult, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only myques is handled here, and super is still called for every item.
        switch (item.getItemId()) {
            case R.id.myques:
                clickMyConsult();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
