/*
 * Generated ButterKnife binder for DoctorListFragment. inject finds the doctor list view and the
 * two filter check boxes in the inflated layout by id and casts each one into the matching field.
 * reset sets those fields back to null so the fragment stops holding the views.
 */
package com.ralvovo.pregnancy.fragment.index;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.ralvovo.pregnancy.R;
import com.ralvovo.pregnancy.widget.FanrRefreshListView;

public class DoctorListFragment$$ViewInjector<T extends com.ralvovo.pregnancy.fragment.index.DoctorListFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is a required one, so a layout that lacks any of the three ids fails here instead
   * of leaving a field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listviewd, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listviewd, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.hosselectd_tv, "field 'tv_selecthos'");
    target.tv_selecthos = finder.castView(view, R.id.hosselectd_tv, "field 'tv_selecthos'");
    view = finder.findRequiredView(source, R.id.majoratd_tv, "field 'tv_master'");
    target.tv_master = finder.castView(view, R.id.majoratd_tv, "field 'tv_master'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.tv_selecthos = null;
    target.tv_master = null;
  }
}
