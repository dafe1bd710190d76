/*
 * Builds a three-tab screen. onCreate first tries to save the last known coarse location to
 * JDStorage. It then adds all three fragments to main_container in one transaction, with every one
 * but the current tab hidden, so switching tabs never recreates them. TAB_IDS and fragments are
 * parallel arrays, and the radio group's checked id is mapped back to an index for showTab. Back
 * presses go to the visible fragment first.
 */
package com.ralvovo.pregnancy;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.widget.RadioGroup;

import com.ralvovo.pregnancy.activity.BaseActivity;
import com.ralvovo.pregnancy.fragment.BaseFragment;
import com.ralvovo.pregnancy.fragment.index.ConsultFragment;
import com.ralvovo.pregnancy.fragment.index.DoctorListFragment;
import com.ralvovo.pregnancy.fragment.index.IndexPageFragment;
import com.ralvovo.pregnancy.storage.JDStorage;

/**
 * The start: one tab for each fragment of fragment/index, switched by show and hide.
 */
public class MainActivity extends BaseActivity {

    /**
     * Order must match the fragments array: tab_consult at index 1 shows the ConsultFragment at
     * index 1.
     */
    private static final int[] TAB_IDS = {R.id.tab_index, R.id.tab_consult, R.id.tab_doctor};
    private BaseFragment[] fragments;
    /**
     * Index of the visible fragment; showTab and onBackPressed both read it.
     */
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeLocation();
        // Created after the location is stored: IndexPageFragment reads it when it is created.
        fragments = new BaseFragment[]{new IndexPageFragment(), new ConsultFragment(), new DoctorListFragment()};
        setContentView(R.layout.activity_main);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.main_container, fragments[i], "tab" + i);
            if (i != current) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        // Checked before the listener is attached, so this initial check does not run showTab.
        tabs.check(TAB_IDS[current]);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id outside TAB_IDS matches nothing and leaves the current tab shown;
                // -1, which a cleared group reports, is one such id.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
    }

    /**
     * Stores the device's last known location as "lng" and "lat". Without the permission it is
     * asked for, and takes effect at the next start.
     */
    private void storeLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            return;
        }
        // getLastKnownLocation returns null when the network provider has no cached fix; then
        // nothing is written and any earlier lng and lat stay in storage.
        Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            JDStorage.getInstance().setStringValue("lng", String.valueOf(location.getLongitude()));
            JDStorage.getInstance().setStringValue("lat", String.valueOf(location.getLatitude()));
        }
    }

    private void showTab(int index) {
        // Hide and show go in one transaction; choosing the tab already shown hides and reshows
        // the same fragment.
        getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[index]).commit();
        current = index;
    }

    public BaseFragment getFragment(int index) {
        return fragments[index];
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled the press itself; only otherwise does the
        // activity's default back behaviour run.
        if (!fragments[current].onBackPress()) {
            super.onBackPressed();
        }
    }
}
