/*
 * Checks two helpers without AppHarness's server. One is UmengPushUtil's alias calls, observed
 * through the aliases PushAgent holds; the other is InequalityLineChartView's layout of a line
 * set. The push test polls in real time with await and never runs the main looper. The chart test
 * measures, lays out and draws the view by hand.
 */
package com.ralvovo.pregnancy;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.db.chart.model.ChartEntry;
import com.db.chart.model.LineSet;
import com.ralvovo.pregnancy.utils.UmengPushUtil;
import com.ralvovo.pregnancy.widget.InequalityLineChartView;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** The alias set and then removed reaches the push service, each call on its own thread. */
    @Test
    public void pushAliasIsSetThenRemoved() throws Exception {
        final PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        UmengPushUtil util = new UmengPushUtil(RuntimeEnvironment.getApplication());
        util.setAliasandtype("user-7", "PREGNANCY");
        await(() -> "user-7".equals(agent.getAliases().get("PREGNANCY")));
        util.removeAliasandtype("user-7", "PREGNANCY");
        await(() -> !agent.getAliases().containsKey("PREGNANCY"));
    }

    /** The chart lays out and draws a line set as LineChartView does, points left to right. */
    @Test
    public void lineChartPlacesPointsLeftToRight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InequalityLineChartView chart = new InequalityLineChartView(activity);
        // Four points with values 3, 8, 5 and 9: the last is the largest and the first the
        // smallest.
        chart.addData(new LineSet(new String[]{"1", "2", "3", "4"}, new float[]{3f, 8f, 5f, 9f}));
        activity.setContentView(chart);
        chart.show();
        chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 480, 320);
        // Runs the pre-draw callbacks and the queued main-thread work that a real frame would
        // trigger, before drawing into a 480 by 320 bitmap.
        chart.getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(Looper.getMainLooper()).idle();
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 320, android.graphics.Bitmap.Config.ARGB_8888)));
        ArrayList<ChartEntry> entries = chart.getData().get(0).getEntries();
        assertEquals(4, entries.size());
        for (int i = 1; i < entries.size(); i++) {
            assertTrue(entries.get(i).getX() > entries.get(i - 1).getX());
        }
        // Screen y grows downward, so the value 9 must sit above the value 3.
        assertTrue(entries.get(3).getY() < entries.get(0).getY());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about 5 s in all; the final assertTrue fails the test if
        // the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
