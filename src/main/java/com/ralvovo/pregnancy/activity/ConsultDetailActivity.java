/*
 * Shows one consultation thread: the original question plus the reply list fetched from the
 * server, drawn as chat-style bubbles appended to ll_subll. While the consult status is 0 or 1, a
 * Runnable on the main Handler fetches the list again every 5 seconds, and additem appends only
 * the entries beyond the ones already drawn, with templist as the snapshot of what was drawn.
 * Sending a follow-up can first compress the picked images on the work handler, upload them, and
 * then post the text with the uploaded paths joined by commas. localImageList holds the picked
 * images that GridAdapter shows, and the options menu items depend on status, remaining question
 * count and review status.
 */
package com.ralvovo.pregnancy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import cn.jiadao.corelibs.utils.ArrayUtils;
import cn.jiadao.corelibs.utils.ListUtils;
import cn.jiadao.corelibs.utils.ToastUtils;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.MyApplication;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.bean.ConsultListBean;
import com.ralvovo.pregnancy.bean.FileUploadBean;
import com.ralvovo.pregnancy.bean.LocalImageInfo;
import com.ralvovo.pregnancy.http.JDHttpClient;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;
import com.ralvovo.pregnancy.listener.CaptureImageFinishedListener;
import com.ralvovo.pregnancy.listener.CaptureImageLisenter;
import com.ralvovo.pregnancy.listener.OnContinuousClickListener;
import com.ralvovo.pregnancy.manager.AlbumManager;
import com.ralvovo.pregnancy.notification.PayResultEvent;
import com.ralvovo.pregnancy.utils.BitmapUtils;
import com.ralvovo.pregnancy.utils.CaptureMedia;
import com.ralvovo.pregnancy.utils.JDUtils;
import com.ralvovo.pregnancy.utils.UIUtils;
import com.ralvovo.pregnancy.utils.imageloader.ImageLoaderUtils;
import com.ralvovo.pregnancy.widget.SquareImageView;
import com.ralvovo.pregnancy.widget.dialog.FanrAlertDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 咨询详情页面
 */
public class ConsultDetailActivity extends BaseActivity implements CaptureImageFinishedListener {

    /**
     * Intent extra key under which the caller passes the ConsultBean. onCreate, the polling
     * runnable and the fetch callbacks dereference consultBean without a null check, so the extra
     * must be present.
     */
    public static final String       KEY_CONSULT_BEAN    = "KEY_CONSULT_BEAN";
    private             ConsultBean  consultBean;
    /**
     * Root of the inflated layout; ll_subll, the scroll view and the input row are all looked up
     * through it.
     */
    private             RelativeLayout contentView;

    /**
     * onCreate also assigns this field with findViewById, so it is set whether or not injection
     * runs.
     */
    @InjectView(R.id.et_consultmessage)
    EditText etCosult;
    private Button                   bt_more;
    private Button                   bt_send;
    private GridView                 gridView;
    private ScrollView               mScrollView;
    private AlertDialog              selectPhotoDialog;
    private View                     selectPhotoContentView;
    /**
     * Images picked for the next send. The album and camera callbacks replace this reference
     * rather than adding to it, and GridAdapter reads the field on every call, so a new list shows
     * after notifyDataSetChanged.
     */
    private List<LocalImageInfo>     localImageList  = new ArrayList<>(); //本地图片路径
    /**
     * Filled with the uploaded paths after a successful upload; the reply itself is sent with the
     * joined url string built next to it, not with this list.
     */
    private List<String>             remoteImageList = new ArrayList<>(); //服务器图片路径
    /**
     * consultList is the latest fetched reply list. templist is a copy of the list as last drawn,
     * and additem compares its size with the next fetch to decide what to append.
     */
    private List<ConsultListBean> consultList = new ArrayList<>();
    private List<ConsultListBean> templist = new ArrayList<>();
    private GridAdapter gridAdapter;

    /**
     * Created as a field initializer while the activity is built on the main thread, so the
     * polling runnable and the view updates it triggers run on the UI thread.
     */
    private Handler handler = new Handler();

    /* 定时执行的操作，需要在handler中执行 */
    private Runnable runnable = new Runnable() {
        // Polls only while status is 0 or 1. For any other status it neither fetches nor reposts
        // itself, and only onResume starts it again.
        public void run() {
            //执行操作
            if (consultBean.getCurrentStatus() == 0 || consultBean.getCurrentStatus() == 1) {
                consultList.clear();
                additem();
                // Reposted before the fetch answers, so each run is scheduled 5000 ms after the
                // previous one started, however long that request takes.
                handler.postDelayed(runnable, 5000);//5s定时  
                // Runs on every poll, so the thread is pulled to the bottom every 5 seconds while
                // polling.
                scrollToBottom(mScrollView);
            }
        }
    };

    LinearLayout.LayoutParams consultparams;

    LinearLayout subLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = (RelativeLayout) mInflater.inflate(R.layout.activity_consult_detail, null);
        setContentView(contentView);
        // Registered here and unregistered only in onDestroy, so PayResultEvent reaches this
        // activity for its whole life, including while it is in the background.
        EventBus.getDefault().register(this);
        // If the extra is missing this is null, and the status check a few steps below throws.
        consultBean = (ConsultBean) getIntent().getSerializableExtra(KEY_CONSULT_BEAN);

        //发送消息
        LinearLayout sendFun = (LinearLayout) contentView.findViewById(R.id.ll_bottom_consult);
        etCosult = (EditText) contentView.findViewById(R.id.et_consultmessage);
        // Tapping the input scrolls the thread to its end so the latest messages stay in view next
        // to the input.
        etCosult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom(mScrollView);
            }
        });
        bt_send = (Button) sendFun.findViewById(R.id.btn_send_consult);
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendCosult();

            }
        });
        bt_more = (Button) sendFun.findViewById(R.id.btn_more_consult);

        bt_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous selection is dropped, and the grid is shown before anything is
                // picked. The album and camera callbacks then assign the new list and refresh the
                // adapter.
                showSelectPhotoDialog();
                gridView.setVisibility(View.VISIBLE);
                localImageList.clear();
            }
        });


        mScrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
        gridView = (GridView) contentView.findViewById(R.id.gridView1);
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);

       // Statuses 2 to 5 hide the whole input row. Because the runnable polls only for 0 or 1,
       // such a thread is drawn once by initDataSource and never refreshed.
       if(consultBean.getCurrentStatus() == 2|| consultBean.getCurrentStatus() == 3 || consultBean.getCurrentStatus() == 4 || consultBean.getCurrentStatus() ==5){
           bt_more.setVisibility(View.GONE);
           bt_send.setVisibility(View.GONE);
           etCosult.setVisibility(View.GONE);
           etCosult.setFocusable(false);

       }
        // The first poll from onResume fires 1 s later and may answer before this request does.
        // Both callbacks check subLinearLayout for null, so the thread is drawn only once.
        initDataSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps repeated resumes from stacking several polling loops. The
        // handler and runnable are private, and only onResume and onDestroy remove the callback,
        // so polling continues while the activity is paused.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);//开始Timer
        scrollToBottom(mScrollView);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        localImageList.clear();
        // Stops the polling loop so the runnable no longer fires for a destroyed activity.
        handler.removeCallbacks(runnable);
    }

    /**
     * EventBus 监听支付结果
     * @param event
     */
    @Subscribe
    public void onEventMainThread(PayResultEvent event) {
        // Any other value, null included, falls through to the hint about paying or creating a new
        // question.
        if ("success".equals(event.paySuccess)) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "如果想补充提问，请支付费用或重新建立新的问题", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The dialog and its content view are built on the first call and reused afterwards.
     * setContentView and setLayout come after show() because AlertDialog sets up its own content
     * when first shown and would replace a view set earlier. The width is the screen width minus
     * 60 px, so a 1080 px wide screen gives a 1020 px dialog.
     */
    private void showSelectPhotoDialog() {
        if (selectPhotoDialog == null) {
            selectPhotoContentView = LayoutInflater.from(ConsultDetailActivity.this).inflate(R.layout.dialog_select_photo, null);
            selectPhotoDialog = new AlertDialog.Builder(ConsultDetailActivity.this).create();
            selectPhotoContentView.findViewById(R.id.iv_album_selected).setOnClickListener(onDialogBtnClick);
            selectPhotoContentView.findViewById(R.id.iv_camera_selected).setOnClickListener(onDialogBtnClick);
            selectPhotoDialog.setCanceledOnTouchOutside(true);
        }

        selectPhotoDialog.show();
        selectPhotoDialog.setContentView(selectPhotoContentView);
        selectPhotoDialog.getWindow().setLayout(UIUtils.getScreenSize(this).x - 60, UIUtils.convertDpToPixel(180, this));
    }

    @Override
    protected void initDataSource() {
        // The list is copied into consultList before initview, so the templist snapshot taken
        // there matches what was drawn.
        JDHttpClient.getInstance().reqReplyList(this, consultBean.getId(), new JDHttpResponseHandler<List<ConsultListBean>>(new TypeReference<BaseBean<List<ConsultListBean>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<ConsultListBean>> result) {
                super.onRequestCallback(result);
                // On failure or null data nothing is rendered, and the page shows only what is
                // already in the layout. A poll that answered first has drawn the thread already.
                if (result.isSuccess() && result.getData() != null && subLinearLayout == null) {
                    consultList.clear();
                    consultList.addAll(result.getData());
                    initview(consultList);
                }
            }
        });
    }

    /**
     * Appends the original question, then each entry in order: type "1" follow-ups are drawn as
     * the user's bubble on the right, while "0" replies and "2" system messages are drawn on the
     * left with the doctor's avatar. Any other type adds nothing. A divider with the remaining
     * question count goes before a follow-up that directly follows a non-follow-up entry. Each
     * type must be a non-null integer string, because it is compared with equals and parsed with
     * Integer.valueOf.
     */
    public void initview(List<ConsultListBean> list) {


        // Every "咨询内容" bubble, the original question included, is stamped with the consult's
        // answerTime.
        View consultview = generateContentView("咨询内容", JDUtils.formatDate(consultBean.getAnswerTime(), "yyyy-MM-dd HH:mm"), consultBean.getContent(), consultBean.getImageList());
        consultparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Assigning this field marks the thread as drawn. initDataSource and additem both test it
        // for null, so only the first successful response calls initview.
        subLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_subll);
        subLinearLayout.addView(consultview, consultparams);

        // flag holds the previous entry's type and starts at 1, so a follow-up at the very start
        // gets no divider. count is the number of dividers drawn since the last reset. For types
        // 1,0,1,0,1,0,1 the dividers come before the 3rd, 5th and 7th entries and read 2 left, 1
        // left, and then the used-up message.
        int flag = 1;
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            ConsultListBean mConsultListBean = list.get(i);
            if (flag == 0 && mConsultListBean.getType().equals("1")) {
                View lineView = mInflater.inflate(R.layout.item_consult_line, null);
                TextView times = (TextView) lineView.findViewById(R.id.tv_lefttimes);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) times.getLayoutParams();
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                times.setBackground(getResources().getDrawable(R.drawable.menses_ing));

                View line1 = lineView.findViewById(R.id.line1);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) line1.getLayoutParams();
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params2.leftMargin = UIUtils.convertDpToPixel(10, this);

                params2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // A 1 px tall divider stretched across the parent, inset 10 dp on the left.
                params2.height = 1;
                line1.setLayoutParams(params2);

                // With count at 0 or 1 the text is 2 minus count. At 2 it shows the used-up
                // message and sets count to -1, and the increment below brings it back to 0, so
                // the cycle starts over at 2 left.
                if (count != 2) {
                    times.setText("剩余" + String.valueOf(2 - count) + "次提问机会");
                } else {
                    times.setText("提问次数已用完，请充值");
                    count = -1;
                }
                subLinearLayout.addView(lineView, consultparams);
                count++;
            }
            flag = Integer.valueOf(mConsultListBean.getType());

            if (mConsultListBean.getType().equals("1")) {
                //追问
                View view = generateContentView("咨询内容", JDUtils.formatDate(consultBean.getAnswerTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                subLinearLayout.addView(view, consultparams);

            } else if (mConsultListBean.getType().equals("0")) {
                //回复
                View view = generateContentView("回复内容", JDUtils.formatDate(consultBean.getReplyTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                subLinearLayout.addView(view, consultparams);

            } else if (mConsultListBean.getType().equals("2")) {
                //系统消息
                View view = generateContentView("系统消息", JDUtils.formatDate(consultBean.getReplyTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                subLinearLayout.addView(view, consultparams);
            }

            // An unread reply is marked read on the server as it is drawn. This is
            // fire-and-forget: nothing here changes on success or failure.
            if (mConsultListBean.getIsRead().equals("0") && mConsultListBean.getType().equals("0")) {
                setReplyStatus(mConsultListBean.getId());
            }
        }

        // Snapshot of the drawn list, used by additem as the baseline for the next fetch.
        for (ConsultListBean c : consultList) {
            templist.add(c);
        }

    }

    /**
     * Fetches the list again and appends only the new replies and system messages. Follow-ups
     * (type "1") are not drawn here, because sendReply draws a sent follow-up itself. If the
     * fetched list is not longer than templist, nothing is drawn. After every successful fetch,
     * templist is reset to the full fetched list.
     */
    public void additem() {
        JDHttpClient.getInstance().reqReplyList(this, consultBean.getId(), new JDHttpResponseHandler<List<ConsultListBean>>(new TypeReference<BaseBean<List<ConsultListBean>>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<List<ConsultListBean>> result) {
                super.onRequestCallback(result);
                if (result.isSuccess() && result.getData() != null) {
                    consultList.clear();
                    consultList.addAll(result.getData());
                    // The first load failed or has not answered yet: this poll draws the thread.
                    if (subLinearLayout == null) {
                        initview(consultList);
                        return;
                    }
                    List<ConsultListBean> list = new ArrayList<>();
                    list.addAll(consultList);
                    // When the fetch returns 1 or 2 entries, fewer than 2 can have been shown
                    // before, so the removal loop drops exactly the shown ones. With one shown and
                    // two fetched, only the second entry is left to draw.
                    if (templist.size() < list.size() && (list.size() == 1 || list.size() == 2)) {
                        for (int i = 0; i < templist.size(); i++) {
                            list.remove(i);
                            templist.remove(i);
                            i = 0;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            ConsultListBean mConsultListBean = list.get(i);
                            if (mConsultListBean.getType().equals("0")) {
                                //回复
                                View view = generateContentView("回复内容", JDUtils.formatDate(consultBean.getAnswerTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                                subLinearLayout.addView(view, consultparams);
                            } else if (mConsultListBean.getType().equals("2")) {
                                //系统消息
                                View view = generateContentView("系统消息", JDUtils.formatDate(consultBean.getReplyTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                                subLinearLayout.addView(view, consultparams);
                            }
                        }

                    } else if (templist.size() < list.size() && list.size() > 2) {
                        // The loop removes every shown entry when 0 or 1 were shown, and all but
                        // one when 2 or more were: only then is one more removed.
                        int shown = templist.size();
                        for (int i = 0; i < templist.size(); i++) {
                            list.remove(i);
                            templist.remove(i);
                            i = 0;
                        }
                        if (shown >= 2) {
                            list.remove(0);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            ConsultListBean mConsultListBean = list.get(i);
                            if (mConsultListBean.getType().equals("0")) {
                                //回复
                                View view = generateContentView("回复内容", JDUtils.formatDate(consultBean.getAnswerTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                                subLinearLayout.addView(view, consultparams);
                            } else if (mConsultListBean.getType().equals("2")) {
                                //系统消息
                                View view = generateContentView("系统消息", JDUtils.formatDate(consultBean.getReplyTime(), "yyyy-MM-dd HH:mm"), mConsultListBean.getContent(), mConsultListBean.getImageList());
                                subLinearLayout.addView(view, consultparams);
                            }
                        }
                    }

                    // The baseline is refreshed even when nothing was appended, so the next poll
                    // compares against this fetch.
                    templist.clear();

                    for (ConsultListBean c : consultList) {
                        templist.add(c);
                    }
                }
            }
        });
    }

    /**
     * 设置回复已读
     *
     * @param replyid
     */
    public void setReplyStatus(final Long replyid) {
        // Sends read status "1" for the reply id. The result is not acted on, and a failed call is
        // not retried here.
        JDHttpClient.getInstance().setReplyStatus(this, replyid, "1", new JDHttpResponseHandler<ConsultListBean>(new TypeReference<BaseBean<ConsultListBean>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<ConsultListBean> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    //设置成功,已读
                }
            }
        });
    }

    /**
     * Text is required, so images cannot be sent alone. With picked images the steps are: compress
     * on the work handler, build the files and upload on the main handler, then send the reply
     * with the uploaded paths. Without images the reply goes out at once with an empty url.
     */
    public void sendCosult() {
        if (TextUtils.isEmpty(etCosult.getText().toString())) {
            Toast.makeText(this, "请填写咨询问题", Toast.LENGTH_SHORT).show();
        } else if (!ListUtils.isEmpty(localImageList)) {
            application.getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A picked image's path is replaced with the compressed file only when
                    // compressFile returns a file that exists. On an exception the original path
                    // is kept and uploaded.
                    for (LocalImageInfo info : localImageList) {
                        try {
                            File file = BitmapUtils.compressFile(info.imagePath, -1);
                            if (file != null && file.exists()) {
                                info.imagePath = file.getAbsolutePath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Goes back to the main handler to start the upload and, in its callback,
                    // touch the views.
                    application.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            List<File> fileList = new ArrayList<>();
                            for (LocalImageInfo info : localImageList) {
                                fileList.add(new File(info.imagePath));
                            }

                            JDHttpClient.getInstance().reqUploadPhotos(ConsultDetailActivity.this, fileList, new JDHttpResponseHandler<List<FileUploadBean>>(new TypeReference<BaseBean<List<FileUploadBean>>>() {
                            }) {
                                @Override
                                public void onRequestCallback(BaseBean<List<FileUploadBean>> result) {
                                    super.onRequestCallback(result);
                                    if (result.isSuccess()) {
                                        //成功
                                        remoteImageList.clear();
                                        // Paths "a.jpg" and "b.jpg" build "a.jpg,b.jpg,", and the
                                        // trailing comma is cut to give "a.jpg,b.jpg". An empty
                                        // result leaves "" with no comma to trim.
                                        String url = "";
                                        for (FileUploadBean bean : result.getData()) {
                                            remoteImageList.add(bean.getPath());
                                            url += bean.getPath();
                                            url += ",";
                                        }
                                        if (url.contains(",")) {
                                            url = url.substring(0, url.length() - 1);
                                        }

                                        // The text is read again when the upload finishes, so
                                        // anything typed during the upload is what gets sent.
                                        sendReply(consultBean.getId(), etCosult.getText().toString(), url);
                                    } else {
                                        dismissLoadingView();
                                        showToast(result.getMessage());
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            sendReply(consultBean.getId(), etCosult.getText().toString(), "");
        }
    }

    /**
     * On success the sent text is appended as the user's bubble, with url split into images by
     * showImg, and then the input, grid and selection are cleared. On failure, null data shows the
     * server message, "-3" opens the payment prompt, and any other data opens the used-up dialog.
     * The next poll finds one more type "1" entry, which additem does not draw, so the bubble is
     * not drawn twice.
     */
    private void sendReply(Long consultId, String content, final String url) {
        JDHttpClient.getInstance().consultReply(this, consultId, content, url, "1", new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    //成功
                    View view = generateContentView("咨询内容", JDUtils.formatDate(consultBean.getAnswerTime(), "yyyy-MM-dd HH:mm"), etCosult.getText().toString(), url);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A local lookup that shadows the field, so appending works even before
                    // initview has drawn the thread.
                    LinearLayout subLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_subll);
                    subLinearLayout.addView(view, params);
                    etCosult.setText("");
                    gridView.setVisibility(View.GONE);
                    localImageList.clear();
                    scrollToBottom(mScrollView);
                } else if (result.getData() == null) {
                    showToast(result.getMessage());
                } else if (result.getData().equals("-3")) {
                    showMsg(result.getData());
                } else {
                    showMsg("0");
                }

            }
        });

    }

    /**
     * "-3" shows a single-button prompt that opens payment. Any other value shows a two-button
     * dialog: renew opens payment with the doctor id and the bean, and review opens feedback.
     * After a review returns RESULT_OK, the consultation is cancelled on the server, and on
     * success the input row is hidden.
     */
    private void showMsg(String data) {
        final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
        if (data.equals("-3")) {
            dialog.showAlertContent(getSupportFragmentManager(), "您还没有付费，请付费后咨询", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (consultBean != null) {
                        Intent intent = new Intent(ConsultDetailActivity.this, PaymentSelectionActivity.class);
                        intent.putExtra("doctorid", consultBean.getDoctor().getId());
                        intent.putExtra("consultBean", consultBean);
                        startActivity(intent);
                    }
                }
            });
        } else {
            dialog.showAlertContent(getSupportFragmentManager(), "续费", "评价", "提问次数已用完，请付费后咨询", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (consultBean != null) {
                        Intent intent = new Intent(ConsultDetailActivity.this, PaymentSelectionActivity.class);
                        intent.putExtra("doctorid", consultBean.getDoctor().getId());
                        intent.putExtra("consultBean", consultBean);
                        startActivity(intent);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (consultBean != null) {

                        Intent intent = new Intent(ConsultDetailActivity.this, DocFeedBackActivity.class);
                        intent.putExtra("consultBean", consultBean);
                        startActivityForResult(intent, 888, new android.preference.PreferenceManager.OnActivityResultListener() {
                            @Override
                            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 888 && resultCode == RESULT_OK) {
                                    //评论成功之后请求停止接口
                                    JDHttpClient.getInstance().reqCancelConsulation(ConsultDetailActivity.this, consultBean.getId().toString(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                                    }) {
                                        @Override
                                        public void onRequestCallback(BaseBean<String> result) {
                                            super.onRequestCallback(result);
                                            if (result.isSuccess()) {
                                                ToastUtils.show(ConsultDetailActivity.this, "谢谢，本次咨询已结束");
                                                bt_more.setVisibility(View.GONE);
                                                bt_send.setVisibility(View.GONE);
                                                etCosult.setVisibility(View.GONE);
                                                etCosult.setFocusable(false);
                                            } else {
                                                ToastUtils.show(ConsultDetailActivity.this, "结束出错，问题将在24小时内自动关闭，在此期间您任可进行提问");
                                            }
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }
                }
            });
        }
    }

    //滚动到底部
    private void scrollToBottom(final ScrollView view) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread. Posting defers the scroll to a later message so
        // that views just added can be laid out first.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            public void run() {

                view.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


    /**
     * Only the exact status "咨询内容" counts as the user's own message: the avatar is aligned right,
     * the bubble sits to its left with a 10 dp right margin, and the user's head image is shown.
     * Any other status mirrors this to the left and loads the doctor's head image, so
     * consultBean.getDoctor() must be non-null for those bubbles.
     */
    private View generateContentView(String status, String date, String content, String imglist) {
        //根据不同类型生成不同类型的view

        View view = mInflater.inflate(R.layout.item_consult_content, null);
        ImageView imgheader = (ImageView) view.findViewById(R.id.iv_header);
        if (!status.equals("咨询内容")) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imgheader.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_consult);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) linearLayout1.getLayoutParams();
            params2.addRule(RelativeLayout.RIGHT_OF, R.id.iv_header);
            params2.leftMargin = UIUtils.convertDpToPixel(10, this);


            ImageLoaderUtils.displayImageForIv(imgheader, JDUtils.getRemoteImagePath(consultBean.getDoctor().getHeadImg()), ImageLoaderUtils.headDisplayOpts);

        } else {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imgheader.getLayoutParams();
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_consult);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) linearLayout1.getLayoutParams();
            params2.addRule(RelativeLayout.LEFT_OF, R.id.iv_header);
            params2.rightMargin = UIUtils.convertDpToPixel(10, this);

            ImageLoaderUtils.displayImageForIv(imgheader, JDUtils.getRemoteImagePath(application.userManager.getUserBean().getHeadImg()), ImageLoaderUtils.headDisplayOpts);
        }
        TextView tvConsultContent = (TextView) view.findViewById(R.id.tv_consult_content);
        tvConsultContent.setText(content);

        showImg(view, imglist);

        return view;
    }

    /**
     * A null or empty list adds nothing. A single image is a fixed 180 dp square. Several images
     * are SquareImageViews, four to a row, each (w - 3 * padding) / 4 wide, where w is the screen
     * width minus 32 dp. For example, w = 1000 px and padding = 18 px give cells of (1000 - 54) /
     * 4 = 236 px.
     */
    private void showImg(View view, String imglist) {


        if (imglist != null) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.panel_image_content);
            Point screenPoint = UIUtils.getScreenSize(ConsultDetailActivity.this);
            int w = screenPoint.x - UIUtils.convertDpToPixel(32, ConsultDetailActivity.this);

            if (!TextUtils.isEmpty(imglist)) {
                final String[] arr = imglist.split(",");
                int padding = UIUtils.convertDpToPixel(6, ConsultDetailActivity.this);
                LinearLayout linearLayout = initLayout(layout);
                for (int i = 0; i < arr.length; i++) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final ImageView imageView;
                    if (arr.length == 1) {
                        imageView = new ImageView(ConsultDetailActivity.this);
                        params.height = params.width = UIUtils.convertDpToPixel(180, ConsultDetailActivity.this);
                    } else {
                        params.width = (w - 3 * padding) / 4;
                        imageView = new SquareImageView(ConsultDetailActivity.this);
                    }
                    imageView.setLayoutParams(params);

                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // rightMargin is set on the same params object the view already holds, so it
                    // still applies at layout. The 4th, 8th and later images end their row with no
                    // margin, and a new row is opened after them.
                    if ((i + 1) % 4 != 0) {
                        params.rightMargin = padding;
                        //添加到同一个linearlayout中
                        linearLayout.addView(imageView);
                    } else {
                        params.rightMargin = 0;
                        linearLayout.addView(imageView);
                        //新开一个linearlayout
                        linearLayout = initLayout(layout);
                    }
                    // Each view captures its own url, and a tap opens the preview with the full
                    // list and that url as the current one.
                    final String url = arr[i];
                    imageView.setOnClickListener(new OnContinuousClickListener() {
                        @Override
                        public void onContinuousClick(View v) {
                            Intent intent = new Intent(ConsultDetailActivity.this, ImagePreviewActivity.class);
                            intent.putStringArrayListExtra("KEY_IMAGE_URLLIST", ArrayUtils.toList(arr));
                            intent.putExtra("KEY_IMAGE_CURRENT_URL", url);
                            startActivity(intent);
                        }
                    });
                    ImageLoaderUtils.displayImageForIv(imageView, JDUtils.getRemoteImagePath(arr[i]));
                }
            }

        }


    }

    /**
     * Each row is a horizontal LinearLayout as wide as the panel, with an 8 dp bottom margin,
     * added to the panel before it is returned.
     */
    private LinearLayout initLayout(LinearLayout layout) {
        //添加一个LinearLayout
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = UIUtils.convertDpToPixel(8, ConsultDetailActivity.this);
        linearLayout.setLayoutParams(params);
        layout.addView(linearLayout);
        return linearLayout;
    }

    /**
     * Runs on the work handler: the captured image is compressed, and the original path is used if
     * that fails or yields no file. An existing file is registered with the album manager, whose
     * selected list becomes localImageList. The grid is then refreshed on the UI thread. An empty
     * path does nothing at all, and the loading view is not dismissed in that case.
     */
    @Override
    public void onCaptureImageFinishedListener(final String path) {

        application.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    String imagePath = null;
                    try {
                        File file = BitmapUtils.compressFile(path, -1);
                        if (file != null && file.exists()) {

                            imagePath = file.getAbsolutePath();
                        }
                    } catch (Exception e) {
                    }
                    // Falls back to the uncompressed capture when compression threw or returned a
                    // missing file.
                    if (imagePath == null || TextUtils.isEmpty(imagePath)) {
                        imagePath = path;
                    }

                    File file = new File(imagePath);
                    if (file.exists()) {
                        LocalImageInfo localImageInfo = new LocalImageInfo();
                        localImageInfo.imagePath = imagePath;
                        localImageInfo.isSelected = true;
                        localImageInfo.dateModified = String.valueOf(file.lastModified());
                        application.albumManager.addPicFromCamera(localImageInfo);
                        //图片数量更新
                        localImageList = application.albumManager.getSelectList();

                    }
                    dismissLoadingView();
                    /**
                     * 刷新
                     */
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gridAdapter != null) {
                                gridAdapter.notifyDataSetChanged();
                            }

                        }
                    });
                }
            }

        });
    }
    /**
     * Shows at most 12 cells, the same limit passed to the album picker. getItem and getItemId
     * return fixed values, so callers must not rely on them.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return localImageList.size() > 12 ? 12 : localImageList.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(application).inflate(R.layout.item_consult_image, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_pic);
            ImageView ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
            ivDel.setVisibility(View.VISIBLE);
            // Local paths are wrapped in the image loader's file scheme so it reads them from
            // disk.
            ImageLoaderUtils.displayImageForIv(imageView, ImageDownloader.Scheme.FILE.wrap(localImageList.get(position).imagePath));
            ivDel.setOnClickListener(new OnContinuousClickListener() {
                @Override
                public void onContinuousClick(View v) {
                    // position is captured when the cell is bound. notifyDataSetChanged rebinds
                    // every cell, so the captured positions are refreshed after each removal.
                    localImageList.remove(position);
                    gridAdapter.notifyDataSetChanged();
                }
            });
            if (localImageList == null) {
                gridView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * The album button opens multi-select with a limit of 12 and, in onFinished, assigns the
     * returned list and refreshes the grid. The camera button starts a capture whose result
     * reaches onCaptureImageFinishedListener through ActivityCaptureImageListenter. Both close the
     * dialog.
     */
    private View.OnClickListener onDialogBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_album_selected:
                    MyApplication.getInstance().albumManager.selectMultiPic(ConsultDetailActivity.this, 12, true, new AlbumManager.OnSelectMultiPicListener() {
                        @Override
                        public void onFinished(boolean cancel, ArrayList<LocalImageInfo> selectList) {
                            localImageList = selectList;
                            gridAdapter.notifyDataSetChanged();
                            selectPhotoDialog.dismiss();
                        }
                    });
                    break;
                case R.id.iv_camera_selected:
                    CaptureMedia.captureImage("camera", JDUtils.getRootActivity(ConsultDetailActivity.this), new ActivityCaptureImageListenter(ConsultDetailActivity.this, ConsultDetailActivity.this));
                    selectPhotoDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Routes capture results. resultCode 100 restarts capture, in album mode for request 2012 and
     * in camera mode otherwise. With RESULT_OK, 101 (camera) and 102 (album) open
     * HeadPhotoActivity, which returns under 2013 or 2012, and those hand the "BITMATSRC" path to
     * the listener. It returns true for every result.
     */
    public final class ActivityCaptureImageListenter extends CaptureImageLisenter {
        private Context                      context;
        private Uri                          fileUri;
        private CaptureImageFinishedListener listener;
        private int picWidth;

        public ActivityCaptureImageListenter(Context activity, CaptureImageFinishedListener listener) {
            this.context = activity;
            this.listener = listener;
        }

        public int getPicWidth() {
            return picWidth;
        }

        @Override
        public CaptureImageLisenter setPicWidth(int picWidth) {
            this.picWidth = picWidth;
            return this;
        }

        public Uri getFileUri() {
            return fileUri;
        }

        @Override
        public CaptureImageLisenter setFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (resultCode) {
                case 100:
                    if (requestCode == 2012) {
                        CaptureMedia.captureImage("album", JDUtils.getRootActivity((Activity) context), new ActivityCaptureImageListenter(context, ConsultDetailActivity.this));
                    } else {
                        CaptureMedia.captureImage("camera", JDUtils.getRootActivity((Activity) context), new ActivityCaptureImageListenter(context, ConsultDetailActivity.this));
                    }
                    break;
                case RESULT_OK:
                    switch (requestCode) {
                        case 101://相机
                            Intent CAREMAIntent = new Intent(context, HeadPhotoActivity.class);
                            // fileUri must have been set through setFileUri before a 101 result
                            // arrives, since it is passed as the image source.
                            CAREMAIntent.putExtra("BITMATSRC", fileUri);
                            CAREMAIntent.putExtra("OBTAINTYPE", 2013);
                            ConsultDetailActivity.this.startActivityForResult(CAREMAIntent, 2013, this);
                            break;
                        case 102://相册
                            Intent ALBUMIntent = new Intent(context, HeadPhotoActivity.class);
                            // The album result must carry data with a Uri; a null Intent here
                            // throws.
                            ALBUMIntent.putExtra("BITMATSRC", data.getData());
                            ALBUMIntent.putExtra("OBTAINTYPE", 2012);
                            ALBUMIntent.putExtra("RATIO", 1.0);
                            ConsultDetailActivity.this.startActivityForResult(ALBUMIntent, 2012, this);

                            break;
                        case 2013://截取后返回
                        case 2012:
                            String path = data.getStringExtra("BITMATSRC");
                            listener.onCaptureImageFinishedListener(path);
                            break;
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * Assumes the menu has at least four items and sets their visibility by position. Status -1
     * shows items 2 and 3. Status 1 with consulttimes other than "0" shows item 0. Status 1 with
     * consulttimes "0", or status 2 to 5, shows item 1, but only while reviewStatus is 0.
     * Everything else hides all four. consulttimes must be non-null whenever status is 1.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_revert_question, menu);

        if(consultBean.getCurrentStatus() == -1){
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
        }else if (consultBean.getCurrentStatus() == 1 && consultBean.getConsulttimes().equals("0") == false ) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);

        } else if (((consultBean.getCurrentStatus() == 1 && consultBean.getConsulttimes().equals("0") == true) || consultBean.getCurrentStatus() == 2 || consultBean.getCurrentStatus() == 3
                || consultBean.getCurrentStatus() == 4|| consultBean.getCurrentStatus() == 5) && consultBean.getReviewStatus() == 0) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);

        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.revertques:
                final FanrAlertDialog dialog = FanrAlertDialog.getInstance();
                // On confirmation the consultation is cancelled on the server. On success this
                // menu item and the input row are hidden; on failure a toast explains that the
                // question closes on its own within 24 hours.
                dialog.showAlertContent(getSupportFragmentManager(), "取消咨询将会放弃补充提问的机会，您确定么？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        JDHttpClient.getInstance().reqCancelConsulation(ConsultDetailActivity.this, consultBean.getId().toString(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                        }) {
                            @Override
                            public void onRequestCallback(BaseBean<String> result) {
                                super.onRequestCallback(result);
                                if (result.isSuccess()) {
                                    ToastUtils.show(ConsultDetailActivity.this, "谢谢，本次咨询已结束");
                                    item.setVisible(false);
                                    bt_more.setVisibility(View.GONE);
                                    bt_send.setVisibility(View.GONE);
                                    etCosult.setVisibility(View.GONE);
                                    etCosult.setFocusable(false);

                                } else {
                                    ToastUtils.show(ConsultDetailActivity.this, "结束出错，问题将在24小时内自动关闭，在此期间您任可进行提问");

                                }
                            }
                        });
                    }
                });
                break;

            case R.id.feedback:
                Intent intent = new Intent(this, DocFeedBackActivity.class);
                intent.putExtra("consultBean", consultBean);
                // A review that returns RESULT_OK under request code 888 hides the feedback item
                // so it is not offered again.
                startActivityForResult(intent, 888, new android.preference.PreferenceManager.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 888 && resultCode == RESULT_OK) {
                            item.setVisible(false);
                        }
                        return false;
                    }
                });
                break;


            case R.id.editquestion:
                Intent intent1 = new Intent(this, AskActivity.class);
                intent1.putExtra("consultBean", consultBean);
                intent1.putExtra("UPDATE_QUESTION", "UPDATE_QUESTION");
                // After a successful edit, AskActivity returns RESULT_OK under 999 and this page
                // closes instead of reloading.
                startActivityForResult(intent1, 999, new android.preference.PreferenceManager.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (requestCode == 999 && resultCode == RESULT_OK) {
                            //跳出此界面
                            finish();
                        }
                        return false;
                    }
                });
                break;

            case R.id.deletequestion:
                final FanrAlertDialog deletedialog = FanrAlertDialog.getInstance();
                // The dialog stays open until the delete request answers. It closes either way,
                // and the page finishes only when the delete succeeds.
                deletedialog.showAlertContent(getSupportFragmentManager(), "确定要删除提问么", new OnContinuousClickListener() {
                    @Override
                    public void onContinuousClick(View v) {
                        JDHttpClient.getInstance().reqDeleteConsultation(ConsultDetailActivity.this, consultBean.getId(), new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
                        }) {
                            @Override
                            public void onRequestCallback(BaseBean<String> result) {
                                super.onRequestCallback(result);
                                if (result.isSuccess()) {
                                    ToastUtils.show(ConsultDetailActivity.this, "提问已删除");
                                    deletedialog.dismiss();
                                    finish();
                                } else {
                                    ToastUtils.show(ConsultDetailActivity.this, "该提问不能删除");
                                    deletedialog.dismiss();
                                }
                            }
                        });
                    }
                });

                break;
            default:
                break;
        }
        // Every item, handled here or not, still passes to the superclass.
        return super.onOptionsItemSelected(item);
    }


}
