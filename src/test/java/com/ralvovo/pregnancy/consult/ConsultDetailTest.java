/*
 * Drives the consultation detail screen end to end against StubServer. Each test opens a
 * consultation from the list as a user would, acts through views, menus, dialogs and started
 * activities, then checks both the screen and the JSON state the server keeps. Opening, sending,
 * picking pictures, answering the alert dialog and submitting a review are shared helpers. waitFor
 * absorbs the network round trips, and idle advances the main looper's clock so the screen's timed
 * reply polls come due. The tests rely on consultations 101 to 104 held by the server, each in the
 * state the assertions show.
 */
package com.ralvovo.pregnancy.consult;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.ralvovo.pregnancy.AppHarness;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.*;
import com.ralvovo.pregnancy.storage.JDStorage;
import com.ralvovo.pregnancy.utils.JDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics, so bitmaps are really encoded and decoded and the cropped picture's size can be
 * read back from its file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultDetailTest extends AppHarness {

    @Test
    public void threadShowsQuestionEntriesDividerAndMarksRepliesRead() {
        ConsultDetailActivity a = open(101);
        LinearLayout sub = v(a, R.id.ll_subll);
        assertEquals(6, sub.getChildCount()); // question, reply, divider, follow-up, reply, system
        assertEquals(1, count(sub.getChildAt(0), "备孕一年未成功，需要做哪些检查？"));
        // The divider after the first reply shows two questions left.
        assertEquals(1, count(sub.getChildAt(2), "剩余2次提问机会"));
        assertEquals(1, count(sub.getChildAt(5), "医生已回复，您还可以追问2次。"));
        // The server's isRead flag for reply 1003 changes some time after the thread appears, so
        // it is awaited; reply 1004 must stay "0".
        waitFor(() -> "1".equals(find("replies", 1003).getString("isRead")));
        assertEquals("0", find("replies", 1004).getString("isRead"));
    }

    @Test
    public void dividersCountDownAndStartOver() {
        // Seven replies alternating type "1" and "0", added before opening so they render together
        // with the seeded thread.
        for (String type : new String[]{"1", "0", "1", "0", "1", "0", "1"}) {
            server.addReply(104, type, "t" + type);
        }
        ConsultDetailActivity a = open(104);
        LinearLayout sub = v(a, R.id.ll_subll);
        String[] want = {"剩余2次提问机会", "剩余1次提问机会", "提问次数已用完，请充值", "剩余2次提问机会"};
        for (int i = 0; i < want.length; i++) {
            // Dividers sit at every third child, 2, 5, 8 and 11; the fourth shows the count
            // starting over.
            assertEquals(1, count(sub.getChildAt(2 + 3 * i), want[i]));
        }
    }

    @Test
    public void newReplyArrivesWithinFiveSeconds() throws Exception {
        ConsultDetailActivity a = open(101);
        server.addReply(101, "0", "新的回复");
        // Five simulated seconds bring the next reply poll due, and its answer is applied on the
        // main looper that waitFor runs.
        idle(5);
        waitFor(() -> count(v(a, R.id.ll_subll), "新的回复") == 1);
        long polls = polls();
        idle(5);
        waitFor(() -> polls() > polls);
        // Gives the later poll's network thread time to post its answer, which idle(0) then runs,
        // so a duplicate entry would show.
        Thread.sleep(300);
        idle(0);
        assertEquals(1, count(v(a, R.id.ll_subll), "新的回复")); // once
    }

    @Test
    public void threadThatFailedAtOpenComesWithTheNextPoll() {
        // Port 1 refuses the connection, so the detail's first load fails; open restores the real
        // address right after the activity is created.
        ConsultDetailActivity a = open(101, "http://127.0.0.1:1/");
        idle(1);
        // Six children is the full seeded thread, which must arrive from a poll due within one
        // simulated second.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_subll)).getChildCount() == 6);
    }

    @Test
    public void twoRepliesInOnePollAfterOneShownBothArrive() {
        ConsultDetailActivity a = open(104);
        // Both replies reach the server before one poll, so a single response must render both.
        server.addReply(104, "0", "A：先做检查");
        server.addReply(104, "0", "B：再来复诊");
        idle(5);
        waitFor(() -> count(v(a, R.id.ll_subll), "A：先做检查") + count(v(a, R.id.ll_subll), "B：再来复诊") == 2);
    }

    @Test
    public void followUpIsStoredShownAndInputCleared() {
        ConsultDetailActivity a = open(101);
        // An empty message must give the fill-in toast.
        send(a, "");
        assertEquals("请填写咨询问题", ShadowToast.getTextOfLatestToast());
        send(a, "还需要复查吗？");
        waitFor(() -> count(v(a, R.id.ll_subll), "还需要复查吗？") == 1);
        assertEquals("", ((EditText) v(a, R.id.et_consultmessage)).getText().toString());
        // The server records the follow-up in consulttimes.
        assertEquals("1", consult(101).getString("consulttimes"));
        // Pointing the setting at a closed port makes the next send end in the network-failure
        // toast.
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, "http://127.0.0.1:1/");
        send(a, "再问一次");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败"));
    }

    @Test
    public void albumPicturesAreUploadedSentAndPreviewed() throws Exception {
        ConsultDetailActivity a = open(101);
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The content Uri is backed by a 60 by 40 JPEG, so the screen has to read it through the
        // content resolver.
        shadowOf(a.getContentResolver()).registerInputStream(content, new FileInputStream(picture(60, 40)));
        // Three picks in one ClipData: a file Uri, the content Uri and another file Uri.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(30, 30)));
        clip.addItem(new ClipData.Item(content));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(20, 20))));
        Intent gallery = choose(a, R.id.iv_album_selected);
        assertEquals("image/*", gallery.getType());
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, picked);

        GridView grid = v(a, R.id.gridView1);
        assertEquals(3, grid.getAdapter().getCount());
        // Deleting the third picture through its delete button leaves two to upload.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_del).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        send(a, "检查单");
        waitFor(() -> count(v(a, R.id.ll_subll), "检查单") == 1);
        // Only the two remaining pictures are uploaded, and reply 5000 lists their paths joined by
        // a comma.
        assertEquals("upload/1.jpg,upload/2.jpg", find("replies", 5000).getString("imageList"));
        LinearLayout sub = v(a, R.id.ll_subll);
        // The first image row of the newest entry; its second picture opens the preview.
        ViewGroup row = (ViewGroup) ((ViewGroup) sub.getChildAt(sub.getChildCount() - 1).findViewById(R.id.panel_image_content)).getChildAt(0);
        row.getChildAt(1).performClick();
        ViewPager pager = v(nextActivity(a, ImagePreviewActivity.class), R.id.vp_image_preview);
        assertEquals(2, pager.getAdapter().getCount());
        // The preview opens on the tapped picture, index 1 of 2.
        assertEquals(1, pager.getCurrentItem());

        send(a, "谢谢医生"); // text alone: the sent pictures go no more
        waitFor(() -> count(v(a, R.id.ll_subll), "谢谢医生") == 1);
        assertEquals("", find("replies", 5001).getString("imageList"));
    }

    @Test
    public void cameraPictureIsCroppedInHeadPhotoAndAddedToGrid() throws Exception {
        ConsultDetailActivity a = open(101);
        // choose opens the camera, and shoot writes its picture and returns the intent of the crop
        // screen.
        Intent crop = shoot(a, choose(a, R.id.iv_camera_selected));
        HeadPhotoActivity h = Robolectric.buildActivity(HeadPhotoActivity.class, crop).setup().get();
        // Retake passes HeadPhotoActivity's result code back, after which the detail screen must
        // start the camera again.
        h.findViewById(R.id.btn_head_photo_retake).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(h).getResultCode(), null);
        crop = shoot(a, shadowOf(a).getNextStartedActivityForResult().intent);
        h = Robolectric.buildActivity(HeadPhotoActivity.class, crop).setup().get();
        h.findViewById(R.id.btn_head_photo_confirm).performClick();
        // BITMATSRC carries the path of the cropped file, which must be 200 by 200 although the
        // shot was 400 by 200.
        String path = shadowOf(h).getResultIntent().getStringExtra("BITMATSRC");
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(path));
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(h).getResultIntent());
        GridView grid = v(a, R.id.gridView1);
        // The grid fills asynchronously, so the single picture is awaited.
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    @Test
    public void failedUploadToastsAndSendsNothing() throws Exception {
        ConsultDetailActivity a = open(101);
        Intent gallery = choose(a, R.id.iv_album_selected);
        // One picture returned as plain data, not as ClipData.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(10, 10))));
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, "http://127.0.0.1:1/");
        send(a, "看看这张");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败"));
        // A failed upload must keep the text from being sent at all.
        assertFalse(server.requests().contains("api/consultReply"));
    }

    @Test
    public void unpaidConsultationAsksToPayAndShowsPayResult() {
        // Sending on 102 brings up the alert, and its ok button leads to the payment screen.
        ConsultDetailActivity a = open(102);
        send(a, "补充一下");
        dialogButton(a, R.id.btn_dialog_ok);
        PaymentSelectionActivity p = nextActivity(a, PaymentSelectionActivity.class);
        p.findViewById(R.id.btn_payment_pay).performClick();
        // The pay screen finishes by itself once the server answers; the toast shown by then
        // reports that payment is still missing.
        waitFor(p::isFinishing);
        assertEquals("如果想补充提问，请支付费用或重新建立新的问题", ShadowToast.getTextOfLatestToast());
        // markPaid changes the server's answer, so a fresh pay screen from the same intent reports
        // success.
        server.markPaid(102);
        PaymentSelectionActivity again = Robolectric.buildActivity(PaymentSelectionActivity.class, p.getIntent()).setup().get();
        again.findViewById(R.id.btn_payment_pay).performClick();
        waitFor(again::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noQuestionsLeftRenewIsUnpaidReviewClosesConsultation() {
        ConsultDetailActivity a = open(104);
        send(a, "还有问题");
        dialogButton(a, R.id.btn_dialog_ok); // 续费: billing answers unpaid although 104 was paid before
        PaymentSelectionActivity p = nextActivity(a, PaymentSelectionActivity.class);
        p.findViewById(R.id.btn_payment_pay).performClick();
        waitFor(p::isFinishing);
        assertEquals("如果想补充提问，请支付费用或重新建立新的问题", ShadowToast.getTextOfLatestToast());
        // Sending again brings the alert back, and this time it is left through its other button.
        send(a, "还有问题");
        dialogButton(a, R.id.btn_dialog_cancel); // 评价
        review(a, 104, 4);
        // A review of 4 must change the server's status to 3, after which the screen hides the
        // input.
        waitFor(() -> consult(104).getIntValue("currentStatus") == 3);
        waitFor(() -> a.findViewById(R.id.et_consultmessage).getVisibility() == View.GONE);
    }

    @Test
    public void menuCancelClosesConsultation() {
        ConsultDetailActivity a = open(101);
        Menu menu = menu(a);
        // One visibility digit per menu item, in menu order: for 101 only the first item shows.
        assertEquals("1000", visible(menu));
        a.onOptionsItemSelected(menu.findItem(R.id.revertques));
        dialogButton(a, R.id.btn_dialog_ok);
        // Confirming sets the server's status to 3; the screen then hides the menu item and the
        // more button.
        waitFor(() -> consult(101).getIntValue("currentStatus") == 3);
        waitFor(() -> !menu.findItem(R.id.revertques).isVisible());
        assertEquals(View.GONE, a.findViewById(R.id.btn_more_consult).getVisibility());
    }

    @Test
    public void menuItemsFollowStatusAndClosedHidesInput() throws Exception {
        ConsultDetailActivity closed = open(103);
        assertEquals(View.GONE, closed.findViewById(R.id.et_consultmessage).getVisibility());
        // Six simulated seconds would bring a poll due, and the sleep lets any started request
        // reach the server.
        idle(6);
        Thread.sleep(300);
        assertEquals(1, polls()); // no polling
        // Each open builds a fresh detail screen and menu, so each pattern reflects that
        // consultation's server state.
        assertEquals("0011", visible(menu(open(102))));
        assertEquals("0100", visible(menu(open(104))));
        Menu menu = menu(closed);
        assertEquals("0100", visible(menu));
        closed.onOptionsItemSelected(menu.findItem(R.id.feedback));
        review(closed, 103, 5);
        // The existing menu updates once the review result returns, and a new screen for 103 shows
        // no items at all.
        assertFalse(menu.findItem(R.id.feedback).isVisible());
        assertEquals("0000", visible(menu(open(103))));
    }

    @Test
    public void menuEditSavesQuestionAndFinishes() {
        ConsultDetailActivity a = open(102);
        a.onOptionsItemSelected(menu(a).findItem(R.id.editquestion));
        AskActivity ask = nextActivity(a, AskActivity.class);
        EditText et = v(ask, R.id.et_ask);
        // AskActivity arrives prefilled with the stored question.
        assertEquals("试管婴儿的成功率大概是多少？", et.getText().toString());
        et.setText("成功率和年龄有关吗？");
        ask.findViewById(R.id.btn_ask_save).performClick();
        waitFor(ask::isFinishing);
        // The ask screen's result code is fed back, and the detail screen must finish after the
        // save.
        shadowOf(a).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
        assertEquals("成功率和年龄有关吗？", consult(102).getString("content"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuDeleteRemovesQuestionOrToastsRefusal() {
        ConsultDetailActivity a = open(102);
        // Writing into state() changes the consultation the server holds, here so that the server
        // refuses the delete.
        consult(102).put("currentStatus", 1); // answered meanwhile: the server refuses
        a.onOptionsItemSelected(menu(a).findItem(R.id.deletequestion));
        dialogButton(a, R.id.btn_dialog_ok);
        waitFor(() -> "该提问不能删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // With the status set to -1 the server accepts the delete: the screen finishes and the
        // consultation is gone.
        consult(102).put("currentStatus", -1);
        a.onOptionsItemSelected(menu(a).findItem(R.id.deletequestion));
        dialogButton(a, R.id.btn_dialog_ok);
        waitFor(a::isFinishing);
        assertEquals(null, consult(102));
    }

    /**
     * Waits for the first rendered entry, so a test starts with the seeded thread on screen.
     */
    private ConsultDetailActivity open(long id) {
        ConsultDetailActivity a = open(id, server.baseUrl());
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_subll)).getChildCount() > 0);
        return a;
    }

    /** As a user does: 我的咨询 (ConsultListActivity), then a tap on that consultation, which first asks url. */
    private ConsultDetailActivity open(long id, String url) {
        ConsultListActivity list = Robolectric.buildActivity(ConsultListActivity.class).setup().get();
        ListView lv = v(list, R.id.lv_consult_list);
        List<Object> all = server.state().getJSONArray("consultations");
        // Waits until the list shows every consultation, so the click position matches the
        // server's order.
        waitFor(() -> lv.getAdapter().getCount() == all.size());
        // The row position is the consultation's index in the server's array.
        lv.performItemClick(null, all.indexOf(consult(id)), 0);
        // The given address is in force only while the detail activity is created, so it reaches
        // that screen's first load; later requests go to the server again.
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, url);
        ConsultDetailActivity a = nextActivity(list, ConsultDetailActivity.class);
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, server.baseUrl());
        return a;
    }

    /** The camera app writes a 400x200 picture to the output Uri; returns HeadPhotoActivity's Intent. */
    private Intent shoot(ConsultDetailActivity a, Intent camera) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output is a file Uri, so its path is the file to write.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 200);
        // Result data is null, because the picture is only at the output Uri.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(HeadPhotoActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** 图片 button, then the album or camera choice: the Intent it started for a result. */
    private static Intent choose(ConsultDetailActivity a, int choice) {
        a.findViewById(R.id.btn_more_consult).performClick();
        // The chooser is the latest dialog, and choice is the album or camera view inside it.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Consumes the started intent, so the next call sees the following start.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private void review(ConsultDetailActivity a, long id, int score) {
        DocFeedBackActivity f = nextActivity(a, DocFeedBackActivity.class);
        ((RatingBar) f.findViewById(R.id.rb_feedback)).setRating(score);
        f.findViewById(R.id.btn_feedback_submit).performClick();
        waitFor(f::isFinishing);
        // The review screen's result code is fed back so the detail screen can react; the server
        // must then have recorded the review.
        shadowOf(a).receiveResult(f.getIntent(), shadowOf(f).getResultCode(), null);
        assertEquals(1, consult(id).getIntValue("reviewStatus"));
    }

    private void dialogButton(ConsultDetailActivity a, int id) {
        FragmentManager fm = a.getSupportFragmentManager();
        // show commits the fragment later, so both the fragment and its view are awaited before
        // the click.
        waitFor(() -> fm.findFragmentByTag("FanrAlertDialog") != null && fm.findFragmentByTag("FanrAlertDialog").getView() != null);
        fm.findFragmentByTag("FanrAlertDialog").getView().findViewById(id).performClick();
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V v(Activity a, int id) {
        // Unchecked: a wrong target type fails with a ClassCastException where the caller assigns
        // the result.
        return (V) a.findViewById(id);
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_consultmessage)).setText(text);
        // Only clicks; callers wait for the effect themselves.
        a.findViewById(R.id.btn_send_consult).performClick();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs every task due by then, such as delayed polls;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Menu menu(ConsultDetailActivity a) {
        // A throwaway menu to inflate into, so the options can be read without an action bar; each
        // call reflects the screen at that moment.
        Menu menu = new PopupMenu(a, null).getMenu();
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String visible(Menu menu) {
        String s = "";
        // Example: four items with only the second visible give "0100".
        for (int i = 0; i < menu.size(); i++) s += menu.getItem(i).isVisible() ? "1" : "0";
        return s;
    }

    private static int count(View v, String text) {
        // Counts exact full-text matches, including EditText and Button because they extend
        // TextView, and recurses through every child.
        int n = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    private long polls() {
        // Each recorded request path equal to the reply-list path counts as one poll.
        return server.requests().stream().filter("api/reqReplyList"::equals).count();
    }

    private JSONObject consult(long id) {
        return find("consultations", id);
    }

    private JSONObject find(String key, long id) {
        for (Object o : server.state().getJSONArray(key)) {
            // Linear scan by id; returns null when none matches, which the delete test asserts.
            if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    private static File picture(int w, int h) throws Exception {
        // A new temp file on each call, holding a blank JPEG of the given size.
        File f = File.createTempFile("pic", ".jpg");
        write(f, w, h);
        return f;
    }

    private static void write(File f, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // A blank bitmap at JPEG quality 90, written over whatever the file held.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
