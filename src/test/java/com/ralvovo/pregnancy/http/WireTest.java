/*
 * Drives JDHttpClient against the StubServer inherited from AppHarness and checks two things: what
 * each request parses into, and what it changes in the server's JSON state. Every request goes
 * through call, which hands a typed JDHttpResponseHandler to one client method and blocks in
 * waitFor until the callback fills an AtomicReference. consultation reads the server's state
 * directly. The tests cover read endpoints, write endpoints, the server's paging and refusal
 * rules, transport failures, and head-image loading by ConsultDetailActivity.
 */
package com.ralvovo.pregnancy.http;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.AppHarness;
import com.ralvovo.pregnancy.activity.ConsultDetailActivity;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.bean.ConsultListBean;
import com.ralvovo.pregnancy.bean.DoctorBean;
import com.ralvovo.pregnancy.bean.DynamicBean;
import com.ralvovo.pregnancy.bean.FileUploadBean;
import com.ralvovo.pregnancy.bean.GoodNewsBean;
import com.ralvovo.pregnancy.bean.HospitalBean;
import com.ralvovo.pregnancy.bean.ListBaseBean;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.storage.JDStorage;
import com.ralvovo.pregnancy.utils.JDUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubs.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WireTest extends AppHarness {
    private final JDHttpClient client = JDHttpClient.getInstance();
    private final android.content.Context ctx = RuntimeEnvironment.getApplication();

    /** Sends one request and waits for its answer, which must arrive on the main thread. */
    private <T> BaseBean<T> call(TypeReference<BaseBean<T>> type, Consumer<JDHttpResponseHandler<T>> request) {
        // call polls this reference for non-null, so a callback that delivered a null result would
        // leave waitFor polling.
        final AtomicReference<BaseBean<T>> got = new AtomicReference<>();
        request.accept(new JDHttpResponseHandler<T>(type) {
            @Override
            public void onRequestCallback(BaseBean<T> result) {
                // Checks that the client posts results to the main looper rather than a worker
                // thread; if this assertion throws, got is never set.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                got.set(result);
            }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /**
     * Linear scan of the live consultations array by numeric id. It returns the stored object
     * itself, so reads see server-side edits. It returns null once the server has removed the
     * entry, which is how deletion is checked.
     */
    private JSONObject consultation(long id) {
        for (Object o : server.state().getJSONArray("consultations")) {
            if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void readRequestsArriveParsedFromTheServer() {
        // requestDocList pages the doctors with the given count, so page 1 of size 20 yields
        // exactly 20 entries. The data arrives as a JSON string and is parsed a second time here.
        JSONObject docs = JSON.parseObject(call(new TypeReference<BaseBean<String>>() {}, h -> client.requestDocList(ctx, 1, 20, h)).getData());
        assertEquals(20, docs.getJSONArray("all").size());
        assertEquals("2.0", docs.getJSONArray("all").getJSONObject(0).getString("judgeCount"));
        // "consulted" lists each doctor who appears in any consultation once, in the order of the
        // consultations array.
        assertEquals("王丽", docs.getJSONArray("consulted").getJSONObject(0).getString("doctorName"));
        // The server matches by substring on the named field, so the surrounding commas keep codes
        // such as 13 or 31 from matching 3.
        for (DoctorBean d : call(new TypeReference<BaseBean<List<DoctorBean>>>() {}, h -> client.reqDocByCode(ctx, "goodProject", ",3,", "0", h)).getData()) {
            assertTrue(d.getGoodProject().contains(",3,"));
        }
        // hospitalId "2" selects that hospital's 7 doctors, fewer than the page size of 20, so
        // page 1 holds all of them.
        ListBaseBean<List<DoctorBean>> ofHospital = call(new TypeReference<BaseBean<ListBaseBean<List<DoctorBean>>>>() {}, h -> client.reqDoctorList(ctx, "", "2", 1, h)).getData();
        assertEquals(7, ofHospital.getResult().size());
        assertEquals("上海仁济医院生殖医学科", ofHospital.getResult().get(0).getHospitalName());
        assertEquals(4, call(new TypeReference<BaseBean<ListBaseBean<List<HospitalBean>>>>() {}, h -> client.reqHospitalList(ctx, "", h)).getData().getResult().size());
        // The code list arrives as a JSON object string mapping each code to its label; key "1" is
        // looked up.
        assertEquals("人工授精", JSON.parseObject(call(new TypeReference<BaseBean<String>>() {}, h -> client.reqGetCodeList(ctx, "doctor_good_project", h)).getData()).getString("1"));
        List<String> pics = call(new TypeReference<BaseBean<List<String>>>() {}, h -> client.reqRollingPicList(ctx, h)).getData();
        // The server prefixes each stored "other" with its own base URL, so the expected value is
        // built from baseUrl. A picture without "other" has no such key and reads as null.
        assertEquals(server.baseUrl() + "page/guide", JSON.parseObject(pics.get(0)).getString("other"));
        assertNull(JSON.parseObject(pics.get(2)).getString("other"));
        assertEquals(2, call(new TypeReference<BaseBean<List<GoodNewsBean>>>() {}, h -> client.reqGoodNews(ctx, h)).getData().size());
        // The server sorts hospitals by straight-line distance in degrees from (113.3, 23.1).
        // "default" is the nearest hospital and hospitalList index 1 is the second nearest.
        JSONObject near = (JSONObject) call(new TypeReference<BaseBean<Object>>() {}, h -> client.reqHosList(ctx, 113.3, 23.1, h)).getData();
        assertEquals("中山生殖", near.getJSONObject("default").getString("abbreviation"));
        assertEquals("仁济生殖", near.getJSONArray("hospitalList").getJSONObject(1).getString("abbreviation"));
        assertEquals(4, call(new TypeReference<BaseBean<ListBaseBean<List<DynamicBean>>>>() {}, h -> client.reqDynamicList(ctx, 1, h)).getData().getResult().size());
        ConsultBean first = call(new TypeReference<BaseBean<ListBaseBean<List<ConsultBean>>>>() {}, h -> client.reqConsultList(ctx, 1, h)).getData().getResult().get(0);
        assertEquals("王丽", first.getDoctor().getRealName());
        assertEquals("何平", call(new TypeReference<BaseBean<DoctorBean>>() {}, h -> client.reqDoctorInfo(ctx, "17", h)).getData().getRealName());
        // Replies of consultation 101 come back in stored order. The type sequence 0, 1, 0, 2 and
        // the unread third reply check that this order is kept.
        List<ConsultListBean> replies = call(new TypeReference<BaseBean<List<ConsultListBean>>>() {}, h -> client.reqReplyList(ctx, 101L, h)).getData();
        assertEquals(Arrays.asList("0", "1", "0", "2"), Arrays.asList(replies.get(0).getType(), replies.get(1).getType(), replies.get(2).getType(), replies.get(3).getType()));
        assertEquals("0", replies.get(2).getIsRead());
        // The server logs each path without its leading slash, so each endpoint shows up as "api/"
        // plus its name.
        for (String name : Arrays.asList("requestDocList", "reqDocByCode", "reqDoctorList", "reqHospitalList", "reqGetCodeList", "reqRollingPicList",
                "reqGoodNews", "reqHosList", "reqDynamicList", "reqConsultList", "reqDoctorInfo", "reqReplyList")) {
            assertTrue(name, server.requests().contains("api/" + name));
        }
    }

    @Test
    public void writeRequestsChangeTheServersState() throws Exception {
        // The server writes the status onto reply 1003 and answers with the updated reply.
        assertEquals("1", call(new TypeReference<BaseBean<ConsultListBean>>() {}, h -> client.setReplyStatus(ctx, 1003L, "1", h)).getData().getIsRead());
        // Three bytes are enough: the server keeps file parts as raw bytes and serves them back
        // unchanged.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        List<FileUploadBean> up = call(new TypeReference<BaseBean<List<FileUploadBean>>>() {}, h -> client.reqUploadPhotos(ctx, Collections.singletonList(photo), h)).getData();
        // Upload names are "upload/" + (stored uploads + 1) + ".jpg", so the first upload in a
        // test is upload/1.jpg.
        assertEquals("upload/1.jpg", up.get(0).getPath());
        // Round trip: fetching the returned path through JDUtils.getRemoteImagePath must give the
        // exact uploaded bytes, not the placeholder PNG served for unknown image paths.
        assertArrayEquals(new byte[]{1, 2, 3}, new URL(JDUtils.getRemoteImagePath(up.get(0).getPath())).openStream().readAllBytes());
        // Consultation 101 is paid and has follow-ups left, so the reply is stored and
        // consulttimes drops by one, here to "1".
        assertTrue(call(new TypeReference<BaseBean<String>>() {}, h -> client.consultReply(ctx, 101L, "追问", "upload/1.jpg", "1", h)).isSuccess());
        JSONArray replies = server.state().getJSONArray("replies");
        assertEquals("追问", replies.getJSONObject(replies.size() - 1).getString("content"));
        assertEquals("1", consultation(101).getString("consulttimes"));
        assertEquals("success", call(new TypeReference<BaseBean<String>>() {}, h -> client.reqUpdateQuestion(ctx, 102L, "新的问题", h)).getData());
        assertEquals("新的问题", consultation(102).getString("content"));
        // Deletion succeeds only for a consultation whose currentStatus is -1, and it also removes
        // that consultation's replies.
        assertTrue(call(new TypeReference<BaseBean<String>>() {}, h -> client.reqDeleteConsultation(ctx, 102L, h)).isSuccess());
        assertNull(consultation(102));
        // Cancelling sets currentStatus to 3.
        assertTrue(call(new TypeReference<BaseBean<String>>() {}, h -> client.reqCancelConsulation(ctx, "101", h)).isSuccess());
        assertEquals(3, consultation(101).getIntValue("currentStatus"));
        // A review is appended to reviews and the consultation's reviewStatus becomes 1; the new
        // review is read back at index 0.
        assertTrue(call(new TypeReference<BaseBean<String>>() {}, h -> client.reqDocReview(ctx, 103L, 5, "很好", h)).isSuccess());
        assertEquals(1, consultation(103).getIntValue("reviewStatus"));
        assertEquals("很好", server.state().getJSONArray("reviews").getJSONObject(0).getString("content"));
        // The server stores hospital 2 in its user object and answers with the whole user, token
        // included.
        UserBean user = call(new TypeReference<BaseBean<UserBean>>() {}, h -> client.reqBindHospital(ctx, "2", h)).getData();
        assertEquals("仁济生殖", user.getHospital().getAbbreviation());
        assertEquals("token-7f3a9c", user.getToken());
    }

    @Test
    public void serverRulesPagingRefusalsAndBilling() {
        // There are 26 doctors in all: page 2 with count 20 starts at index 20 and holds the
        // remaining 6.
        assertEquals(6, JSON.parseObject(call(new TypeReference<BaseBean<String>>() {}, h -> client.requestDocList(ctx, 2, 20, h)).getData()).getJSONArray("all").size());
        // An empty hospitalId matches every doctor. With a page size of 20, page 1 ends at index
        // 20 < 26, so hasNext is true; page 2 ends at 26, so hasNext is false.
        assertTrue(call(new TypeReference<BaseBean<ListBaseBean<List<DoctorBean>>>>() {}, h -> client.reqDoctorList(ctx, "", "", 1, h)).getData().isHasNext());
        assertFalse(call(new TypeReference<BaseBean<ListBaseBean<List<DoctorBean>>>>() {}, h -> client.reqDoctorList(ctx, "", "", 2, h)).getData().isHasNext());
        // The payment check comes before the follow-up count, so this unpaid consultation gets
        // infoCode 300 with data "-3".
        BaseBean<String> unpaid = call(new TypeReference<BaseBean<String>>() {}, h -> client.consultReply(ctx, 102L, "问", "", "1", h));
        assertFalse(unpaid.isSuccess());
        assertEquals("-3", unpaid.getData());
        // Consultation 104 passes the payment check but has consulttimes "0", which gives infoCode
        // 301 and data "0".
        BaseBean<String> noneLeft = call(new TypeReference<BaseBean<String>>() {}, h -> client.consultReply(ctx, 104L, "问", "", "1", h));
        assertFalse(noneLeft.isSuccess());
        assertEquals("0", noneLeft.getData());
        // Consultation 101 is not at currentStatus -1, so deletion is refused with infoCode 400
        // and this message.
        BaseBean<String> refused = call(new TypeReference<BaseBean<String>>() {}, h -> client.reqDeleteConsultation(ctx, 101L, h));
        assertEquals("该提问不能删除", refused.getMessage());
        // reqPay answers "success" only for ids in the billed set, and only markPaid fills that
        // set.
        assertEquals("unpaid", call(new TypeReference<BaseBean<String>>() {}, h -> client.reqPay(ctx, 102L, h)).getData());
        // markPaid also sets paid on the consultation, which lets the consultReply below through.
        server.markPaid(102);
        assertEquals("success", call(new TypeReference<BaseBean<String>>() {}, h -> client.reqPay(ctx, 102L, h)).getData());
        assertTrue(call(new TypeReference<BaseBean<String>>() {}, h -> client.consultReply(ctx, 102L, "问", "", "1", h)).isSuccess());
        // The follow-up count went from "3" to "2".
        assertEquals("2", consultation(102).getString("consulttimes"));
    }

    @Test
    public void refusedConnectionAndBadAnswerArriveAsFailedBeans() {
        // Port 0 lets the OS pick a free port; stopping the server right away leaves the stored
        // URL pointing at a port with nothing listening.
        StubServer gone = StubServer.start(0);
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, gone.baseUrl());
        gone.stop();
        // The refused connection must still reach the callback, as a bean with infoCode -1 and a
        // non-empty message.
        BaseBean<List<GoodNewsBean>> failed = call(new TypeReference<BaseBean<List<GoodNewsBean>>>() {}, h -> client.reqGoodNews(ctx, h));
        assertEquals(-1, failed.getInfoCode());
        assertTrue(failed.getMessage().length() > 0);
        // an HTML page instead of the JSON answer
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, server.baseUrl() + "page/");
        // The stub server answers any path under page/ with HTML, so parsing fails and the bean
        // again carries -1.
        assertEquals(-1, call(new TypeReference<BaseBean<List<GoodNewsBean>>>() {}, h -> client.reqGoodNews(ctx, h)).getInfoCode());
    }

    @Test
    public void headImagesOfAThreadComeFromTheBaseAddress() {
        // The first consultation carries its nested doctor, and the activity receives the whole
        // bean as an extra.
        ConsultBean bean = call(new TypeReference<BaseBean<ListBaseBean<List<ConsultBean>>>>() {}, h -> client.reqConsultList(ctx, 1, h)).getData().getResult().get(0);
        Robolectric.buildActivity(ConsultDetailActivity.class, new Intent(ctx, ConsultDetailActivity.class).putExtra(ConsultDetailActivity.KEY_CONSULT_BEAN, bean)).setup();
        // Passes once the server has logged both head-image paths, which it answers with the
        // placeholder PNG.
        waitFor(() -> server.requests().containsAll(Arrays.asList("img/doctor/1.png", "img/user/1.png")));
    }
}
