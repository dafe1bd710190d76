/*
 * Tests for the doctors tab (tab 2), built on ConsultTabTest's list helpers: paging, refresh,
 * tapping a doctor, and filtering by hospital or project through wheel pickers. doctorsTab must
 * run first. It keeps the fragment and its list in fields that field and pick then use, and waits
 * until the first page of 20 rows and the picker's data list have both arrived. The data list is a
 * private field of the fragment, read by reflection.
 */
package com.ralvovo.pregnancy.doctors;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovo.pregnancy.AppHarness;
import com.ralvovo.pregnancy.MainActivity;
import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.activity.ConsultationTipsActivity;
import com.ralvovo.pregnancy.bean.DoctorBean;
import com.ralvovo.pregnancy.fragment.index.DoctorListFragment;
import com.ralvovo.pregnancy.widget.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static com.ralvovo.pregnancy.doctors.ConsultTabTest.list;
import static com.ralvovo.pregnancy.doctors.ConsultTabTest.pull;
import static com.ralvovo.pregnancy.doctors.ConsultTabTest.rows;
import static com.ralvovo.pregnancy.doctors.ConsultTabTest.scrollToEnd;
import static com.ralvovo.pregnancy.doctors.ConsultTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DoctorsTabTest extends AppHarness {

    private DoctorListFragment fragment;
    private ListView lv;

    /** The doctors tab with its first page shown and the picker list named by field arrived. */
    private MainActivity doctorsTab(final String pickerList) {
        MainActivity a = startApp();
        showTab(a, 2);
        fragment = (DoctorListFragment) a.getFragment(2);
        lv = list(fragment.getView(), R.id.listviewd);
        // The named field must be a non-empty list before a picker has entries to show.
        waitFor(() -> rows(lv) == 20 && !((List<?>) field(pickerList)).isEmpty());
        return a;
    }

    private Object field(String name) {
        try {
            // Any reflection failure is rethrown unchecked, so the waitFor lambdas can call this.
            Field f = DoctorListFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(fragment);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a picker, taps the item at index and confirms. */
    private void pick(int pickerId, String expectedFirstSelection, int index) {
        fragment.getView().findViewById(pickerId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wheel_view_wv);
        // The wheel opens on the given entry, which checks that the picker was filled from the
        // fragment's list.
        assertEquals(expectedFirstSelection, wheel.getSeletedItem());
        ((ViewGroup) wheel.getChildAt(0)).getChildAt(1 + index).performClick();
        assertEquals(index, wheel.getSeletedIndex());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void doctorsByPageThenRefreshAndTap() throws Exception {
        MainActivity a = doctorsTab("codeList");
        assertEquals("主任医师", text(lv, 0, R.id.tv_docTitle));
        assertEquals("￥30.00", text(lv, 0, R.id.tv_price));
        assertEquals("副主任医师", text(lv, 1, R.id.tv_docTitle));

        // page 2 is the last: six more, and the footer goes
        scrollToEnd(lv);
        // 20 rows plus a last page of 6 give 26; a short page ends paging.
        waitFor(() -> rows(lv) == 26);
        assertEquals(0, lv.getFooterViewsCount());

        // refresh starts again from page 1, with load-more back
        pull(lv);
        waitFor(() -> rows(lv) == 20 && lv.getFooterViewsCount() == 1);

        // Row 2 is the doctor with id 3, and the tips screen shows that doctor's name, hospital
        // and price.
        lv.performItemClick(null, 2, 2);
        ConsultationTipsActivity tips = nextActivity(a, ConsultationTipsActivity.class);
        assertEquals(3L, (long) ((DoctorBean) tips.getIntent().getSerializableExtra("KEY_CURRENT_DOCTOR")).getId());
        assertEquals("张静", ((TextView) tips.findViewById(R.id.tv_tips_name)).getText().toString());
        assertEquals("广州中山大学附属第一医院生殖中心", ((TextView) tips.findViewById(R.id.tv_tips_hospital)).getText().toString());
        assertEquals("￥50.00", ((TextView) tips.findViewById(R.id.tv_tips_price)).getText().toString());
    }

    @Test
    public void hospitalPickerReloadsThatHospitalsDoctors() throws Exception {
        MainActivity a = doctorsTab("dataList");
        // Index 2 in the hospital wheel, which opens on "仁济生殖", limits the list to 6 doctors from
        // one hospital.
        pick(R.id.hosselectd_tv, "仁济生殖", 2);
        waitFor(() -> rows(lv) == 6);
        // back from another screen: the filtered rows stay as they were
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(a);
        Thread.sleep(300);
        waitFor(() -> rows(lv) == 6);
        for (int i = 0; i < 6; i++) {
            assertEquals("广州中山大学附属第一医院生殖中心", text(lv, i, R.id.tv_hos));
        }
    }

    @Test
    public void projectPickerListsDoctorsWithThatCode() throws Exception {
        doctorsTab("codeList");
        // Index 4 in the project wheel stands for code 5.
        pick(R.id.majoratd_tv, "试管婴儿", 4);
        waitFor(() -> rows(lv) == 6);
        scrollToEnd(lv); // no pages: no others follow
        // The pause gives a load-more request, if one were sent, time to add rows.
        Thread.sleep(300);
        waitFor(() -> rows(lv) == 6);
        for (int i = 0; i < 6; i++) {
            DoctorBean doctor = (DoctorBean) ((Map<?, ?>) lv.getAdapter().getItem(i)).get("data");
            // Project codes are wrapped in commas, so ",5," matches code 5 and not, say, 15.
            assertTrue(doctor.getGoodProject().contains(",5,"));
        }
    }

    @Test
    public void setProjectNamesTheCodes() {
        MainActivity a = startApp();
        showTab(a, 2);
        // Each comma-wrapped code is mapped to its project name, and the names are joined with
        // commas: ",1,3," gives two names.
        assertEquals("人工授精,第二代试管（ICSI）", ((DoctorListFragment) a.getFragment(2)).setProject(",1,3,"));
    }
}
