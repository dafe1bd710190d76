/*
 * One test on top of AppHarness. It starts MainActivity with coarse location denied, drives it by
 * tab clicks and Back, and checks fragment visibility and the request paths StubServer records.
 */
package com.ralvovo.pregnancy;

import android.Manifest;

import com.ralvovo.pregnancy.fragment.index.ConsultFragment;
import com.ralvovo.pregnancy.fragment.index.DoctorListFragment;
import com.ralvovo.pregnancy.fragment.index.IndexPageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHarness {

    /** The app starts on the home tab, asking for the location it lacks; the tabs switch by show and hide; Back asks the shown fragment, then leaves. */
    @Test
    public void startsWithThreeTabsSwitchedByShowAndHide() {
        // Overrides AppHarness's grant before the activity exists, so startup has to request the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = startApp();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // getFragment indexes follow the tab order used by showTab: 0 home, 1 consult, 2 doctor
        // list.
        assertTrue(activity.getFragment(0) instanceof IndexPageFragment);
        assertTrue(activity.getFragment(1) instanceof ConsultFragment);
        assertTrue(activity.getFragment(2) instanceof DoctorListFragment);
        assertFalse(activity.getFragment(0).isHidden());
        assertTrue(activity.getFragment(2).isHidden());
        showTab(activity, 2);
        assertTrue(activity.getFragment(0).isHidden());
        assertFalse(activity.getFragment(2).isHidden());
        // The three paths may arrive in any order and from network threads, so they are awaited
        // rather than checked once.
        waitFor(() -> server.requests().contains("api/reqDoctorList") && server.requests().contains("api/requestDocList")
                && server.requests().contains("api/reqRollingPicList"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
