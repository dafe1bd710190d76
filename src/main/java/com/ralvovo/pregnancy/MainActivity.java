package com.ralvovo.pregnancy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.ralvovo.pregnancy.activity.BaseActivity;
import com.ralvovo.pregnancy.fragment.BaseFragment;
import com.ralvovo.pregnancy.fragment.index.ConsultFragment;
import com.ralvovo.pregnancy.fragment.index.DoctorListFragment;
import com.ralvovo.pregnancy.fragment.index.IndexPageFragment;

/**
 * The start: one tab for each fragment of fragment/index, switched by show and hide.
 */
public class MainActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.tab_index, R.id.tab_consult, R.id.tab_doctor};
    private final BaseFragment[] fragments = {new IndexPageFragment(), new ConsultFragment(), new DoctorListFragment()};
    private int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        tabs.check(TAB_IDS[current]);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
    }

    private void showTab(int index) {
        getSupportFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[index]).commit();
        current = index;
    }

    public BaseFragment getFragment(int index) {
        return fragments[index];
    }

    @Override
    public void onBackPressed() {
        if (!fragments[current].onBackPress()) {
            super.onBackPressed();
        }
    }
}
