/*
 * A DialogFragment whose content travels in fields. Each showAlertContent overload stores the
 * texts and listeners and shows the fragment under the tag "FanrAlertDialog"; onCreateView later
 * copies them into the inflated layout. The shorter overloads set cancelable to true. The
 * one-listener form reuses the current okText and a null cancel text, which hides the cancel
 * button. Clicks go straight to the given listeners, and nothing here dismisses the dialog.
 */
package com.ralvovo.pregnancy.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvovo.pregnancy.R;

/**
 * A message with one button (ok) or two (ok and cancel).
 */
public class FanrAlertDialog extends DialogFragment {

    private String okText = "确定";
    private String cancelText;
    private String message;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public static FanrAlertDialog getInstance() {
        return new FanrAlertDialog();
    }

    public void showAlertContent(FragmentManager manager, String msg, View.OnClickListener ok) {
        showAlertContent(manager, okText, null, msg, true, ok, null);
    }

    public void showAlertContent(FragmentManager manager, String okText, String cancelText, String msg,
                                 View.OnClickListener ok, View.OnClickListener cancel) {
        showAlertContent(manager, okText, cancelText, msg, true, ok, cancel);
    }

    public void showAlertContent(FragmentManager manager, String okText, String cancelText, String msg, boolean cancelable,
                                 View.OnClickListener ok, View.OnClickListener cancel) {
        this.okText = okText;
        this.cancelText = cancelText;
        this.message = msg;
        this.okListener = ok;
        this.cancelListener = cancel;
        // False keeps the dialog open on Back and on touches outside it.
        setCancelable(cancelable);
        // The fields must already be set here, because onCreateView reads them when the committed
        // fragment builds its view.
        show(manager, "FanrAlertDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fanr_alert, container, false);
        ((TextView) view.findViewById(R.id.tv_dialog_msg)).setText(message);
        Button ok = (Button) view.findViewById(R.id.btn_dialog_ok);
        ok.setText(okText);
        ok.setOnClickListener(okListener);
        Button cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
        // Only null hides the button; an empty cancelText still shows it, blank.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
            cancel.setOnClickListener(cancelListener);
        }
        return view;
    }
}
