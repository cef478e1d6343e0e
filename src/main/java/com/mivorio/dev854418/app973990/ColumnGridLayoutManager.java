/*
 * Extends GridLayoutManager so that on large screens the span count is raised to the column count
 * whose width best matches the screen width divided by the current span count. The attached
 * RecyclerView is held weakly between onAttachedToWindow and onDetachedFromWindow. Attaching
 * triggers a recompute, and if the view has no width yet, a one-shot layout listener retries after
 * layout. The spanCount field mirrors each setSpanCount call and is the starting point for every
 * recompute.
 */
package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Held weakly so the layout manager does not keep the view alive; it is cleared on detach,
     * which makes computeSpanCount return its argument unchanged.
     */
    protected WeakReference<RecyclerView> recyclerRef = new WeakReference<>(null);
    /**
     * Last value passed to setSpanCount; each recompute starts from it.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerRef = new WeakReference<>(recyclerView);
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    /**
     * Find the column width closest to the recommended values.
     * @param spanCount The current span count used to calculate the width.
     * @return The correct spanCount.
     */
    protected final int computeSpanCount(int spanCount) {
        final RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) return spanCount;
        // A width of zero means the view is not laid out yet, so the current count is kept and a
        // listener recomputes after layout.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return spanCount;
        }

        int newSpanCount = spanCount;
        Context context = recyclerView.getContext();

        if (DeviceUtils.isLargeScreen(context)) {
            int width = recyclerView.getWidth();
            // The target column width is the full screen width over the current count; counts from
            // spanCount up to spanCount + 8 are tried, and the search stops once the difference
            // starts growing.
            int preferredSize = DeviceUtils.getScreenWidth(context) / spanCount;
            int previousDiff = Integer.MAX_VALUE;
            int bestDiff = Integer.MAX_VALUE;

            // Find the best matching span count.
            final int end = spanCount + 9;

            // Example: screen width 1200 and spanCount 3 give a target of 400; for a 1600-wide
            // view, 3 columns give 533 (off by 133), 4 give 400 (off by 0) and 5 give 320 (off by
            // 80), so the loop breaks and returns 4. The result is never below spanCount.
            for (int s = spanCount; s < end; s++) {
                int colWidth = width / s;
                int currDiff = Math.abs(colWidth - preferredSize);

                if (currDiff < bestDiff) {
                    bestDiff = currDiff;
                    newSpanCount = s;
                } else if (currDiff > previousDiff) {
                    break;
                }
                previousDiff = currDiff;
            }
        } else {
            // Keep the current span count.
            recyclerView.getWidth();
        }

        return newSpanCount;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs only once, then recomputes from the
            // outer spanCount and applies the result through the view's own layout manager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }
}
