/*
 * Tests of the home tab (tab 0) of MainActivity against the harness's test server. They cover the
 * banner pager and its indicator dots, the dynamics panel and its list, good news for a user bound
 * to a hospital, binding a hospital chosen from the device's location, the help screens, and QR
 * scanning from a camera picture. Most tests first edit the fixture JSON in server.state(), or
 * point the server address at a closed port, and only then start the app, so the first load
 * already sees the change. field reads private fragment members by reflection to check state that
 * no view shows.
 */
package com.ralvovo.pregnancy.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvovo.pregnancy.AppHarness;
import com.ralvovo.pregnancy.MainActivity;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.DynamicDetailActivity;
import com.ralvovo.pregnancy.activity.DynamicListActivity;
import com.ralvovo.pregnancy.activity.GoodNewsActivity;
import com.ralvovo.pregnancy.activity.HelpActivity;
import com.ralvovo.pregnancy.activity.ScanActivity;
import com.ralvovo.pregnancy.activity.TreatProcessActivity;
import com.ralvovo.pregnancy.activity.UploadProfileActivity;
import com.ralvovo.pregnancy.activity.WebViewActivity;
import com.ralvovo.pregnancy.storage.JDStorage;
import com.ralvovo.pregnancy.utils.JDUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

import stubs.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppHarness {

    /**
     * Reads a field declared on the object's own class only; fields of superclasses are not found.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The resource id the dot's drawable was made from tells the selected dot from the normal
     * ones.
     */
    private static int dotRes(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bannerDotsAdvanceAndOpenLink() {
        MainActivity app = startApp();
        final LinearLayout dots = (LinearLayout) app.findViewById(R.id.panel_indicator_area);
        final JSONArray pics = server.state().getJSONArray("rollingPics");
        // One dot is shown for each picture in the fixture.
        waitFor(() -> dots.getChildCount() == pics.size());
        assertEquals(R.drawable.pager_indicator_selected, dotRes(dots, 0));
        assertEquals(R.drawable.pager_indicator_nor, dotRes(dots, 1));
        final ViewPager pager = (ViewPager) app.findViewById(R.id.vp_advertise);
        // The pager moves to page 1 on its own, and the selected dot follows it.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(R.drawable.pager_indicator_nor, dotRes(dots, 0));
        assertEquals(R.drawable.pager_indicator_selected, dotRes(dots, 1));

        // imageViewList holds the banner's image views. Tapping the second one opens its "other"
        // link under the server's base address, with a token header and the picture's name as the
        // title.
        List<?> views = (List<?>) field(app.getFragment(0), "imageViewList");
        ((View) views.get(1)).performClick();
        WebViewActivity web = nextActivity(app, WebViewActivity.class);
        String url = server.baseUrl() + pics.getJSONObject(1).getString("other");
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_home)).getLastLoadedUrl());
        assertEquals("token-7f3a9c", shadowOf((WebView) web.findViewById(R.id.wv_home)).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(pics.getJSONObject(1).getString("name"), web.getTitle());
    }

    /** Whether a picture is laid at each of the pages c - 1, c and c + 1, which a swipe shows. */
    private static boolean picturesAround(ViewPager pager, int c) {
        int laid = 0;
        // A child's left edge divided by the pager width gives its page, and that page's bit is
        // set: children at 0, w and 2w give 0b111.
        for (int i = 0; i < pager.getChildCount(); i++) laid |= 1 << pager.getChildAt(i).getLeft() / pager.getWidth();
        // Bits c-1, c and c+1 must all be set. For c=4, bits 3, 4 and 5 are shifted down to the
        // lowest three and compared with 7.
        return (laid >> (c - 1) & 7) == 7;
    }

    @Test
    public void everyPageBesideTheShownOneHasItsPicture() {
        JSONArray pics = server.state().getJSONArray("rollingPics");
        // Removing the third picture makes the first load show two.
        Object third = pics.remove(2);
        MainActivity app = startApp();
        ViewPager pager = (ViewPager) app.findViewById(R.id.vp_advertise);
        waitFor(() -> pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1, false);
        waitFor(() -> picturesAround(pager, 1)); // two pictures: pages 0 and 2 show the same one
        // The server's list is changed back to three pictures, and leaving the tab and returning
        // to it makes the home tab load again; the three dots confirm the new list.
        pics.add(third); // a new list arrives while page 1 is shown
        showTab(app, 1);
        showTab(app, 0);
        waitFor(() -> ((ViewGroup) app.findViewById(R.id.panel_indicator_area)).getChildCount() == 3);
        // With three pictures, page 4 also needs pictures laid on pages 3 and 5.
        pager.setCurrentItem(4, false);
        waitFor(() -> picturesAround(pager, 4));
    }

    @Test
    public void bannerEntryWithoutLinkOpensNothing() {
        JSONArray pics = server.state().getJSONArray("rollingPics");
        // Two removals leave only the last of the fixture's pictures, which has no link to open.
        pics.remove(0);
        pics.remove(0);
        MainActivity app = startApp();
        final List<?> views = (List<?>) field(app.getFragment(0), "imageViewList");
        waitFor(() -> views.size() == 1);
        ((View) views.get(0)).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newestTwoDynamicsDetailAndMore() {
        MainActivity app = startApp();
        final LinearLayout panel = (LinearLayout) app.findViewById(R.id.panel_dynamic_area);
        // The panel holds the two newest dynamics in the server's order, so child 1 shows entry 1.
        waitFor(() -> panel.getChildCount() == 2);
        JSONArray dynamics = server.state().getJSONArray("dynamics");
        assertEquals(dynamics.getJSONObject(1).getString("content"),
                ((TextView) panel.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        panel.getChildAt(1).performClick();
        DynamicDetailActivity detail = nextActivity(app, DynamicDetailActivity.class);
        assertEquals(dynamics.getJSONObject(1).getString("name"), text(detail, R.id.tv_name));
        assertEquals(dynamics.getJSONObject(1).getString("content"), text(detail, R.id.tv_content));

        app.findViewById(R.id.panel_more).performClick();
        DynamicListActivity list = nextActivity(app, DynamicListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.lv_home);
        waitFor(() -> lv.getAdapter() != null);
        // The full list has one row for every dynamic.
        assertEquals(dynamics.size(), lv.getAdapter().getCount());
        lv.performItemClick(null, 3, 3);
        detail = nextActivity(list, DynamicDetailActivity.class);
        assertEquals(dynamics.getJSONObject(3).getString("content"), text(detail, R.id.tv_content));
    }

    @Test
    public void noDynamicsShowsPlaceholderAndHidesMore() {
        // With no dynamics, the panel shows a single placeholder, "暂时没有动态！", and both "more"
        // controls are hidden.
        server.state().getJSONArray("dynamics").clear();
        MainActivity app = startApp();
        final LinearLayout panel = (LinearLayout) app.findViewById(R.id.panel_dynamic_area);
        waitFor(() -> panel.getChildCount() == 1);
        assertEquals("暂时没有动态！", ((TextView) panel.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, app.findViewById(R.id.button_more_dynamic).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.iv_dynamic_more).getVisibility());
    }

    @Test
    public void goodNewsForBoundUserOpensList() {
        // The user is bound to the first fixture hospital before signing in, so the title shows
        // that hospital's abbreviation.
        server.state().getJSONObject("user").put("hospital", server.state().getJSONArray("hospitals").get(0));
        SignIn.signIn(server);
        MainActivity app = startApp();
        final TextView news = (TextView) app.findViewById(R.id.tv_good_news);
        waitFor(() -> news.length() > 0);
        assertEquals("协和生殖", text(app, R.id.head_title));
        JSONArray goodNews = server.state().getJSONArray("goodNews");
        for (Object o : goodNews) {
            // Every good-news description appears in the one text view.
            assertTrue(news.getText().toString().contains(((JSONObject) o).getString("description")));
        }
        app.findViewById(R.id.panel_good_news_area).performClick();
        GoodNewsActivity list = nextActivity(app, GoodNewsActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.lv_home);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(goodNews.getJSONObject(1).getString("description"), lv.getAdapter().getItem(1));
    }

    @Test
    public void goodNewsEmptyForUnboundUser() {
        MainActivity app = startApp();
        final View area = app.findViewById(R.id.panel_good_news_area);
        // The click listener stands for the end of loading; an unbound user then has empty
        // good-news text.
        waitFor(area::hasOnClickListeners);
        assertEquals("", text(app, R.id.tv_good_news));
    }

    @Test
    public void unboundBindsNearestHospitalThenPanelsOpenPages() {
        Location near = new Location(LocationManager.NETWORK_PROVIDER);
        // The last known network location is set here, so the nearest hospital is picked from this
        // point.
        near.setLongitude(121.5); // 仁济, which is not the nearest to 0,0
        near.setLatitude(31.2);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, near);
        MainActivity app = startApp();
        final Object fragment = app.getFragment(0);
        // The fragment stores the hospital it picked in defaulthos.
        waitFor(() -> field(fragment, "defaulthos") != null);
        app.findViewById(R.id.panel_reservation).performClick();
        // For an unbound user, the reservation panel shows a dialog starting "需要绑定生殖中心" (a
        // fertility center must be bound); its OK button opens the binding screen.
        waitFor(() -> app.getSupportFragmentManager().findFragmentByTag("FanrAlertDialog") != null);
        DialogFragment dialog = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("FanrAlertDialog");
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_dialog_msg)).getText().toString().startsWith("需要绑定生殖中心"));
        dialog.getView().findViewById(R.id.btn_dialog_ok).performClick();

        UploadProfileActivity upload = nextActivity(app, UploadProfileActivity.class);
        RadioGroup group = (RadioGroup) upload.findViewById(R.id.rg_hospital);
        assertEquals(server.state().getJSONArray("hospitals").size(), group.getChildCount());
        JSONObject def = (JSONObject) field(fragment, "defaulthos");
        assertEquals(2, def.getLongValue("id"));
        // The default hospital, id 2, comes first and is checked on the screen, while the server's
        // list still starts with id 1.
        assertEquals(group.getChildAt(0).getId(), group.getCheckedRadioButtonId());
        assertEquals(1, server.state().getJSONArray("hospitals").getJSONObject(0).getLongValue("id")); // stored order kept
        assertEquals(def.getString("name"), ((TextView) upload.findViewById(group.getCheckedRadioButtonId())).getText().toString());
        // Binding finishes the screen, the home title shows the hospital's abbreviation, and the
        // server records the user's hospital.
        upload.findViewById(R.id.btn_bind_hospital).performClick();
        waitFor(upload::isFinishing);
        assertEquals(def.getString("abbreviation"), text(app, R.id.head_title));
        assertEquals(def.getLongValue("id"), server.state().getJSONObject("user").getJSONObject("hospital").getLongValue("id"));

        app.findViewById(R.id.panel_visit_area).performClick();
        TreatProcessActivity page = nextActivity(app, TreatProcessActivity.class);
        // The visit panel opens its page under the server's base address.
        assertEquals(server.baseUrl() + "page/check_result_url", shadowOf((WebView) page.findViewById(R.id.wv_home)).getLastLoadedUrl());
    }

    @Test
    public void bindingScreenOpensEmptyWithoutNearbyHospitals() {
        // With the server unreachable, no hospitals arrive, so the binding screen shows no
        // choices.
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, "http://127.0.0.1:1/");
        MainActivity app = startApp();
        app.findViewById(R.id.panel_task_area).performClick();
        waitFor(() -> app.getSupportFragmentManager().findFragmentByTag("FanrAlertDialog") != null);
        ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag("FanrAlertDialog")).getView().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(0, ((RadioGroup) nextActivity(app, UploadProfileActivity.class).findViewById(R.id.rg_hospital)).getChildCount());
    }

    @Test
    public void helpAndScanReadQrCode() throws Exception {
        MainActivity app = startApp();
        // Help opens both from the button and from the menu item.
        app.findViewById(R.id.helpicon_btn).performClick();
        nextActivity(app, HelpActivity.class);
        shadowOf(app).clickMenuItem(R.id.helpicon);
        nextActivity(app, HelpActivity.class);

        app.findViewById(R.id.scan_btn).performClick();
        ScanActivity scan = nextActivity(app, ScanActivity.class);
        // A 200 by 200 QR code of a known text is drawn into a bitmap pixel by pixel, black where
        // a module is set.
        BitMatrix m = new QRCodeWriter().encode("pregnancy-123", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("pregnancy-123", scanResult(scan, qr));
    }

    @Test
    public void scanPictureWithoutCode() {
        MainActivity app = startApp();
        app.findViewById(R.id.scan_btn).performClick();
        Bitmap blank = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A plain white picture holds no code, so the screen shows "未识别" (not recognized).
        blank.eraseColor(Color.WHITE);
        assertEquals("未识别", scanResult(nextActivity(app, ScanActivity.class), blank));
    }

    private String scanResult(ScanActivity scan, Bitmap picture) {
        // The scan screen asks the camera for a picture. The test answers with RESULT_OK and the
        // bitmap in the "data" extra, the way a camera returns a small picture, and then reads the
        // decoded text from the screen.
        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.intent.getAction());
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return text(scan, R.id.tv_home_text);
    }
}
