/*
 * Base class for the app's fragments. onCreateView wraps the subclass's view in a FrameLayout
 * together with a status text, and the show and dismiss methods switch that text between a loading
 * message, a failed message and hidden. The fragment registers with the application's UserManager
 * in onCreate and removes itself in onDestroy. Each time its view is created, it receives the
 * current user through onUserChanged.
 */
package com.ralvovo.pregnancy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvovo.pregnancy.MyApplication;
import com.ralvovo.pregnancy.bean.UserBean;
import com.ralvovo.pregnancy.manager.UserManager;

/**
 * Puts the subclass's content view under a loading / load-failed notice, and listens to the user
 * while the fragment lives.
 */
public abstract class BaseFragment extends Fragment implements UserManager.OnUserStateChangeListener {

    protected MyApplication fanrApp = MyApplication.getInstance();
    /**
     * Created in onCreateView, so the loading methods work only once the view exists; calling them
     * earlier hits a null field.
     */
    private TextView loadingView;

    public abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * @return true when the fragment handled Back itself
     */
    public abstract boolean onBackPress();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fanrApp.userManager.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        // The content goes in first, so the status text, added second, draws on top of it, and the
        // frame is the parent for the content's layout params.
        frame.addView(getContentView(inflater, frame, savedInstanceState));
        loadingView = new TextView(getActivity());
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setVisibility(View.GONE);
        // Full width with wrapped height and no layout gravity, so the text sits at the top of the
        // frame, centered across its width.
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    /** Hands the current user to onUserChanged once the view exists, as a later change would. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onUserChanged(fanrApp.userManager.getUserBean());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with addListener in onCreate, so the manager stops calling this fragment once it
        // is destroyed.
        fanrApp.userManager.removeListener(this);
    }

    /**
     * @param state 1 loading, 2 load failed
     */
    public void showLoadingView(int state) {
        setLoadingState(state);
    }

    public void setLoadingState(int state) {
        // Any state other than 2 shows the loading text, so 1 and 0 both show loading.
        loadingView.setText(state == 2 ? "加载失败" : "加载中…");
        loadingView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserChanged(UserBean userBean) {
    }
}
