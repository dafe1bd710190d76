// The host's part of a start (Robolectric stands in for the device): the server stand-in on 127.0.0.1,
// the sign-in stand-in, then MainActivity; prints what each tab shows once its data has arrived.
// Run it with: mvn -q test -Dtest=Launch
package stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvovo.pregnancy.AppHarness;
import com.ralvovo.pregnancy.MainActivity;
import com.ralvovo.pregnancy.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class Launch extends AppHarness {

    private static final String[] TAB_NAMES = {"首页", "咨询", "医生"};

    @Test
    public void launch() {
        MainActivity activity = startApp();
        System.out.println("server stand-in at " + server.baseUrl());
        for (int i = 0; i < TAB_NAMES.length; i++) {
            showTab(activity, i);
            final View tab = activity.getFragment(i).getView();
            if (i == 0) {
                waitFor(() -> ((ViewGroup) tab.findViewById(R.id.panel_dynamic_area)).getChildCount() > 0
                        && ((ViewGroup) tab.findViewById(R.id.panel_indicator_area)).getChildCount() > 0);
            } else {
                waitFor(() -> texts(tab).size() > 3);
            }
            System.out.println("== " + TAB_NAMES[i] + " ==");
            for (String text : texts(tab)) {
                System.out.println("  " + text);
            }
        }
        System.out.println("== 轮播图 " + ((ViewGroup) activity.findViewById(R.id.panel_indicator_area)).getChildCount() + " 张 ==");
    }

    /** The texts a person sees on a tab, list rows included. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                List<String> row = new ArrayList<>();
                collect(adapter.getView(i, null, (ViewGroup) view), row);
                out.add(String.join(" | ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
