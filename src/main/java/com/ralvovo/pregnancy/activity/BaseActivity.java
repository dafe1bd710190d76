/*
 * Common base for the app's activities. It caches the inflater and application, owns one lazily
 * created progress dialog, and builds the response handler that save screens share. It also routes
 * onActivityResult to a listener registered through the three-argument startActivityForResult;
 * when the result arrives, the listener is removed and then called once.
 */
package com.ralvovo.pregnancy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.ralvovo.pregnancy.MyApplication;
import com.ralvovo.pregnancy.bean.BaseBean;
import com.ralvovo.pregnancy.http.JDHttpResponseHandler;

public class BaseActivity extends AppCompatActivity {

    protected LayoutInflater mInflater;
    protected MyApplication application;
    private ProgressDialog loadingView;
    /**
     * Keyed by request code; registering a code again replaces the earlier listener.
     */
    private final SparseArray<PreferenceManager.OnActivityResultListener> resultListeners = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        application = MyApplication.getInstance();
    }

    protected void initDataSource() {
    }

    public void showLoadingView() {
        // Created on first use and reused, so repeated calls show the same dialog.
        if (loadingView == null) {
            loadingView = new ProgressDialog(this);
            loadingView.setMessage("加载中…");
        }
        loadingView.show();
    }

    public void dismissLoadingView() {
        // Does nothing when the dialog was never created.
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Answers a save: on success RESULT_OK and finish, otherwise the server's message as a toast. */
    protected JDHttpResponseHandler<String> finishOnSuccess() {
        // A new handler per call; it runs the base callback first, then acts on isSuccess.
        return new JDHttpResponseHandler<String>(new TypeReference<BaseBean<String>>() {
        }) {
            @Override
            public void onRequestCallback(BaseBean<String> result) {
                super.onRequestCallback(result);
                if (result.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        };
    }

    /**
     * The listener receives the onActivityResult of this request.
     */
    public void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener listener) {
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PreferenceManager.OnActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener runs once; a listener that registers the
            // same code again from inside its callback keeps the new one. The listener's boolean
            // return is ignored.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
