/*
 * Adds no behaviour to LineChartView; both constructors pass their arguments straight through, so
 * it can be built in code or inflated from XML.
 */
package com.ralvovo.pregnancy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.db.chart.view.LineChartView;

public class InequalityLineChartView extends LineChartView {

    public InequalityLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InequalityLineChartView(Context context) {
        super(context);
    }

}
