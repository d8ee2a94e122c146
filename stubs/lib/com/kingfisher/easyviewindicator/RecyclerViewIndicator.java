// Stand-in for com.kingfisher.easyviewindicator.RecyclerViewIndicator of the easyviewindicator
// library (not served). This is a stand-in: a horizontal row of dots, one per item (page) of the
// attached RecyclerView; the dot of the page in view is selected (drawn dark, the others light).
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewIndicator extends LinearLayout {
    private static final int DOT_DP = 8, MARGIN_DP = 4;
    private static final int COLOR_SELECTED = 0xff333333, COLOR_OTHER = 0xffbbbbbb;

    private RecyclerView recyclerView;
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateDots();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateDots();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateDots();
        }
    };

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Shows one dot per item of the view's adapter (set the adapter first) and follows its scrolling. */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().registerAdapterDataObserver(dataObserver);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                selectDot(currentPosition());
            }
        });
        updateDots();
    }

    private void updateDots() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_DP * density), margin = Math.round(MARGIN_DP * density);
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(lp);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            addView(dot);
        }
        selectDot(currentPosition());
    }

    /** The first wholly visible item, else the first partly visible one, else 0. */
    private int currentPosition() {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int position = lm.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) position = lm.findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) return position;
        }
        return 0;
    }

    private void selectDot(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setSelected(i == position);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_OTHER);
        }
    }
}
