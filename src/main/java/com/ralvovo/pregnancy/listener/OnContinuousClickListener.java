/*
 * A click listener that passes every click straight to onContinuousClick, with no filtering or
 * delay between clicks.
 */
package com.ralvovo.pregnancy.listener;

import android.view.View;

/**
 * Forwards each click to onContinuousClick.
 */
public abstract class OnContinuousClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onContinuousClick(v);
    }

    public abstract void onContinuousClick(View v);
}
