/*
 * Binds the target activity's etCosult field to the view with id et_consultmessage, found through
 * the Finder from the given source and cast to the field's type, and reset sets that field back to
 * null.
 */
package com.ralvovo.pregnancy.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.ralvovo.pregnancy.R;

// Generated code from Butter Knife. Do not modify!
public class ConsultDetailActivity$$ViewInjector<T extends com.ralvovo.pregnancy.activity.ConsultDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_consultmessage, "field 'etCosult'");
    target.etCosult = finder.castView(view, R.id.et_consultmessage, "field 'etCosult'");
  }

  @Override public void reset(T target) {
    target.etCosult = null;
  }
}
