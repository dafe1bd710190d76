/*
 * Binds the index fragment's layout to its fields and click handlers. inject finds each view id in
 * source, casts it to the field's type and stores it on target, then gives four panels debounced
 * click listeners that call the fragment's handler methods. reset later clears the field
 * references. Each quoted string names the field or method a lookup serves, for ButterKnife's
 * message when an id is not found.
 */
package com.ralvovo.pregnancy.fragment.index;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralvovo.pregnancy.R;

/**
 * 类说明: butterknife
 */
public class IndexPageFragment$$ViewInjector<T extends IndexPageFragment> implements ButterKnife.Injector<T> {

    /**
     * Views are looked up one after another, so if ButterKnife throws for a missing id, every
     * field after that one stays unset.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.vp_advertise, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.vp_advertise, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.panel_indicator_area, "field 'mIndicatorPanel'");
        target.mIndicatorPanel = finder.castView(view, R.id.panel_indicator_area, "field 'mIndicatorPanel'");
        view = finder.findRequiredView(source, R.id.panel_dynamic_area, "field 'panelDynamicArea'");
        target.panelDynamicArea = finder.castView(view, R.id.panel_dynamic_area, "field 'panelDynamicArea'");

        //帮助icon
        view = finder.findRequiredView(source, R.id.helpicon_btn, "field 'helpbtn'");
        target.helpbtn = finder.castView(view, R.id.helpicon_btn, "field 'helpbtn'");
        view = finder.findRequiredView(source, R.id.scan_btn, "field 'scanbtn'");

        target.scanbtn = finder.castView(view, R.id.scan_btn, "field 'scanbtn'");
        view = finder.findRequiredView(source, R.id.button_more_dynamic, "field 'btnMore'");
        target.btnMore = finder.castView(view, R.id.button_more_dynamic, "field 'btnMore'");
        //抬头医院缩写
        view = finder.findRequiredView(source, R.id.head_title, "field 'headtv'");
        target.headtv = finder.castView(view, R.id.head_title, "field 'headtv'");

        view = finder.findRequiredView(source, R.id.iv_dynamic_more, "field 'ivMore'");
        target.ivMore = finder.castView(view, R.id.iv_dynamic_more, "field 'ivMore'");
        view = finder.findRequiredView(source, R.id.panel_good_news_area, "field 'goodNewsArea'");
        target.goodNewsArea = finder.castView(view, R.id.panel_good_news_area, "field 'goodNewsArea'");
        view = finder.findRequiredView(source, R.id.panel_more, "field 'panelMore'");
        // panelMore is declared as a plain View, so the found view is stored as it is, without
        // castView.
        target.panelMore = view;
        view = finder.findRequiredView(source, R.id.tv_good_news, "field 'tvGoodNews'");
        target.tvGoodNews = finder.castView(view, R.id.tv_good_news, "field 'tvGoodNews'");
        // The four panels from here on get no field; they only get listeners, each calling one of
        // the fragment's package-private handlers through the final target.
        view = finder.findRequiredView(source, R.id.panel_reservation, "method 'showReservation'");
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread has
        // finished with the first one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.showReservation();
            }
        });
        view = finder.findRequiredView(source, R.id.panel_task_area, "method 'showTask'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.showTask();
            }
        });
        view = finder.findRequiredView(source, R.id.panel_visit_area, "method 'showCheckResult'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.showCheckResult();
            }
        });
        view = finder.findRequiredView(source, R.id.panel_answers_area, "method 'showTreatHis'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.showTreatHis();
            }
        });
    }

    /**
     * Only the fields are nulled; the listeners set in inject stay on their views. The fragment's
     * network callbacks test tvGoodNews, panelDynamicArea and mViewPager for null, and that is how
     * they skip their work once this has run.
     */
    @Override public void reset(T target) {
        target.mViewPager = null;
        target.mIndicatorPanel = null;
        target.panelDynamicArea = null;
        //帮助icon
        target.helpbtn = null;
        target.scanbtn = null;
        target.btnMore = null;

        target.headtv = null;
        target.ivMore = null;
        target.goodNewsArea = null;
        target.panelMore = null;
        target.tvGoodNews = null;
    }
}
