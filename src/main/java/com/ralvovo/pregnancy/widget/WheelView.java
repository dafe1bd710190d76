/*
 * Item i sits at child offset + i of the column, with offset blank rows at each end, and the view
 * is exactly 2 * offset + 1 rows tall, so scrolling to i * itemHeight puts item i in the middle
 * row. setOffset must come before setItems, because the padding rows and the colour lookup both
 * use it. A tap calls select directly. A release posts settle, which waits for the scroll to stop
 * and then calls select. select recolours, scrolls and notifies the listener, while setSeletion
 * alone does not notify.
 */
package com.ralvovo.pregnancy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items in a scrolling column, offset empty rows above and below, the
 * middle row selected. Indexes count in the items list. When a scroll stops the column snaps to
 * the nearest item; a tap selects the tapped item. Either way onSelected is called.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout column;
    private final int itemHeight;
    private int offset;
    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private OnWheelViewListener listener;
    /** The scroll position last seen while waiting for a scroll to stop. */
    private int lastY = -1;
    /** Once the scroll has stopped, the nearest item is selected and the column snaps to it. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Two samples 50 ms apart at the same position mean the fling has ended; until then
            // the runnable reposts itself.
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
            } else {
                lastY = -1;
                // Example: itemHeight 80 and scrollY 130 give 1.625, which rounds to item 2; the
                // min caps the index at the last item.
                select(Math.min(items.size() - 1, Math.round((float) getScrollY() / itemHeight)));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp in pixels, truncated: 80 at density 2, 60 at density 1.5.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        setVerticalScrollBarEnabled(false);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = list;
        // Rebuilds every row. selectedIndex is kept, not reset, when the list changes.
        column.removeAllViews();
        for (int i = 0; i < offset; i++) {
            column.addView(row(""));
        }
        for (int i = 0; i < items.size(); i++) {
            // A final copy, so each click listener selects its own index.
            final int index = i;
            TextView tv = row(items.get(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            column.addView(tv);
        }
        for (int i = 0; i < offset; i++) {
            column.addView(row(""));
        }
        refreshColors();
    }

    private TextView row(String text) {
        TextView tv = new TextView(getContext());
        // A fixed height of itemHeight, the unit that every scroll position and index conversion
        // uses.
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    public void setSeletion(int position) {
        selectedIndex = position;
        refreshColors();
        // Posted so the scroll runs after the pending layout, because ScrollView clamps scrollTo
        // to its child's size, which is zero before the first layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the visible rows: offset 2 gives 5 rows, 400 px at itemHeight 80.
        // The width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only on ACTION_UP; a fling keeps moving after the finger lifts, and settle waits
            // that out.
            postDelayed(settle, 50);
        }
        return handled;
    }

    private void select(int index) {
        setSeletion(index);
        if (listener != null) {
            listener.onSelected(index, items.get(index));
        }
    }

    private void refreshColors() {
        // Colours only the item rows, black for selectedIndex and gray for the rest; the offset
        // skips the padding rows.
        for (int i = 0; i < items.size(); i++) {
            ((TextView) column.getChildAt(offset + i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }
}
