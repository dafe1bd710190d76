/*
 * Copies the view with id gv_doctors into the fragment's mListView field when inject runs, and
 * sets that field back to null in reset.
 */
package com.ralvovo.pregnancy.fragment.index;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvovo.pregnancy.R;

public class ConsultFragment$$ViewInjector<T extends ConsultFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text names the field in ButterKnife's error if the layout lacks this id.
        view = finder.findRequiredView(source, R.id.gv_doctors, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.gv_doctors, "field 'mListView'");
    }
    
    @Override public void reset(T target) {
        target.mListView = null;
    }
}
