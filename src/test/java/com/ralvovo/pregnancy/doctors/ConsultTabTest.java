/*
 * Robolectric tests that drive the consult tab (tab 1) of MainActivity against the harness's test
 * server. They cover its paged doctor list, retrying a page that failed, pull-to-refresh, tapping
 * a doctor, and the "my consultations" menu entry. The static helpers are shared with
 * DoctorsTabTest. They move the main looper forward in 16 ms steps so that layout, scrolling and
 * replies get to run, and read rows through the list's adapter. count tallies the request paths
 * the server recorded, so a test can check how many pages were fetched. The expected row counts
 * and texts come from the server's fixture data.
 */
package com.ralvovo.pregnancy.doctors;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralvovo.pregnancy.AppHarness;
import com.ralvovo.pregnancy.MainActivity;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.ConsultDetailActivity;
import com.ralvovo.pregnancy.activity.ConsultListActivity;
import com.ralvovo.pregnancy.activity.DoctorActivity;
import com.ralvovo.pregnancy.bean.ConsultBean;
import com.ralvovo.pregnancy.storage.JDStorage;
import com.ralvovo.pregnancy.utils.JDUtils;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsultTabTest extends AppHarness {

    /**
     * Returns the first ListView child of the container with this id, such as the list inside a
     * SwipeRefreshLayout; the container is expected to hold one.
     */
    static ListView list(View root, int id) {
        ViewGroup refresh = (ViewGroup) root.findViewById(id);
        for (int i = 0; ; i++) {
            if (refresh.getChildAt(i) instanceof ListView) {
                return (ListView) refresh.getChildAt(i);
            }
        }
    }

    /** Brings the list's end into view and flings it there, as a user's finger does, until it rests. */
    static void scrollToEnd(ListView lv) {
        frames();
        // Puts the last data row, not the footer, in view, so the fling starts right at the end of
        // the list.
        lv.setSelection(rows(lv) - 1);
        frames();
        lv.fling(2000);
        frames();
    }

    /** Lets two seconds of frames pass: layout, scrolling. */
    static void frames() {
        // 120 steps of 16 ms make 1920 ms, about 60 frames a second; idling step by step runs each
        // posted callback at its own time rather than all at once.
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static int rows(ListView lv) {
        // The adapter's count includes footer views, so they are taken off: 25 data rows plus the
        // load-more footer give a count of 26 and 25 rows.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    static String text(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Counts only requests whose path equals the given one exactly.
     */
    int count(String path) {
        int n = 0;
        for (String r : server.requests()) {
            n += r.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * From the list's top, a finger pulls it down, as a user asks for a refresh. The spinner's
     * animation end is the View.onAnimationEnd call a drawn frame makes; Robolectric draws none,
     * so it is made here.
     */
    static void pull(ListView lv) throws Exception {
        lv.setSelection(0);
        frames();
        ViewGroup v = (ViewGroup) lv.getParent();
        long t = SystemClock.uptimeMillis();
        // A press at y=20, then moves from 60 to 420 in steps of 60, drag the finger 400 pixels
        // down, which is far enough to start a refresh; every event shares the time t.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 420; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
        assertTrue(((SwipeRefreshLayout) v).isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever child of the SwipeRefreshLayout is not the list; onAnimationEnd
        // is not public, so it is called by reflection.
        end.invoke(v.getChildAt(0) == lv ? v.getChildAt(1) : v.getChildAt(0));
    }

    private ListView consultTab(MainActivity a) {
        showTab(a, 1);
        final ListView lv = list(a.getFragment(1).getView(), R.id.gv_doctors);
        // The first page fills 25 rows, including the section headers.
        waitFor(() -> rows(lv) == 25);
        return lv;
    }

    @Test
    public void doctorsPageByPageThenRefreshAndTap() throws Exception {
        MainActivity a = startApp();
        final ListView lv = consultTab(a);
        // Row 0 heads the consulted doctors ("咨询过的医生") and row 4 heads all doctors ("全部医生"), so
        // row 5 is the first doctor of the full list.
        assertEquals("咨询过的医生", text(lv, 0, R.id.tv_type_name));
        assertEquals("王丽", text(lv, 1, R.id.tv_name));
        assertEquals("全部医生", text(lv, 4, R.id.tv_type_name));
        View row = lv.getAdapter().getView(5, null, lv);
        assertEquals("￥30.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(3.5f, ((RatingBar) row.findViewById(R.id.rating_view)).getRating(), 0.01);
        assertEquals("(2)", ((TextView) row.findViewById(R.id.tv_judgecount)).getText().toString());
        // The one footer is the load-more row.
        assertEquals(1, lv.getFooterViewsCount());

        // a page 2 that fails is asked for again at the next end of the list
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, "http://127.0.0.1:1/");
        // Nothing listens on port 1 of the loopback address, so the request for page 2 fails to
        // connect and the notice is shown.
        scrollToEnd(lv);
        // The notice is the second child of the fragment's root view.
        TextView notice = (TextView) ((ViewGroup) a.getFragment(1).getView()).getChildAt(1);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        // The real address is restored, so the next scroll to the end reaches the server.
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, server.baseUrl());

        // the end of the list asks for page 2: six more, a short page, so paging ends
        scrollToEnd(lv);
        // 25 rows plus a short page of 6 give 31.
        waitFor(() -> rows(lv) == 31);
        assertEquals("郑华", text(lv, 25, R.id.tv_name));
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(0, lv.getFooterViewsCount());
        scrollToEnd(lv);
        // With no footer, a further scroll only reaches the last row. The pause gives a stray
        // request time to arrive, and the failed attempt never reached the server, so the two
        // recorded requests are pages 1 and 2.
        assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
        Thread.sleep(300);
        assertEquals(2, count("api/requestDocList"));

        // pull-to-refresh rebuilds from page 1, with load-more back
        pull(lv);
        // The refresh is the third request, and it brings the list back to the 25 rows of page 1.
        waitFor(() -> count("api/requestDocList") == 3 && rows(lv) == 25);
        assertEquals("咨询过的医生", text(lv, 0, R.id.tv_type_name));
        assertEquals(1, lv.getFooterViewsCount());

        // Position 5 is the first doctor under "all doctors", whose id is "1".
        lv.performItemClick(null, 5, 5);
        final DoctorActivity doctor = nextActivity(a, DoctorActivity.class);
        assertEquals("1", doctor.getIntent().getStringExtra("KEY_CURRENT_DOCTOR"));
        waitFor(() -> "王丽".equals(((TextView) doctor.findViewById(R.id.tv_doctor_name)).getText().toString()));
        assertEquals("主任医师", ((TextView) doctor.findViewById(R.id.tv_doctor_title)).getText().toString());
        assertEquals("北京协和医院生殖中心", ((TextView) doctor.findViewById(R.id.tv_doctor_hospital)).getText().toString());
        assertEquals("从事生殖医学临床工作5年。", ((TextView) doctor.findViewById(R.id.tv_doctor_intro)).getText().toString());
    }

    @Test
    public void headerRowTapOpensNothing() {
        MainActivity a = startApp();
        consultTab(a).performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsLoadFailed() {
        // Set before the app starts, so the very first load fails and shows "加载失败" (load failed).
        JDStorage.getInstance().setStringValue(JDUtils.KEY_SERVER_URL, "http://127.0.0.1:1/");
        MainActivity a = startApp();
        showTab(a, 1);
        TextView notice = (TextView) ((ViewGroup) a.getFragment(1).getView()).getChildAt(1);
        waitFor(() -> notice.getVisibility() == View.VISIBLE && "加载失败".equals(notice.getText().toString()));
    }

    @Test
    public void myConsultationsFromBothTabs() {
        MainActivity a = startApp();
        // The myques menu item works from both tab 1 and tab 2. Each list item joins a
        // consultation's title and status with a newline, and row 1 carries consultation 102.
        for (int tab = 1; tab <= 2; tab++) {
            showTab(a, tab);
            shadowOf(a).clickMenuItem(R.id.myques);
            final ConsultListActivity consults = nextActivity(a, ConsultListActivity.class);
            final ListView lv = (ListView) consults.findViewById(R.id.lv_consult_list);
            waitFor(() -> lv.getAdapter().getCount() == 4);
            assertEquals("备孕一年未成功，需要做哪些检查？\n咨询中", lv.getAdapter().getItem(0));
            lv.performItemClick(null, 1, 1);
            Intent next = shadowOf(consults).getNextStartedActivity();
            assertEquals(ConsultDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(102L, (long) ((ConsultBean) next.getSerializableExtra(ConsultDetailActivity.KEY_CONSULT_BEAN)).getId());
        }
    }
}
