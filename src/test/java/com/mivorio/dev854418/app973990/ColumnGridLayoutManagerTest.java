/*
 * Works out which span count ColumnGridLayoutManager settles on for a given screen configuration
 * and list width. It starts from a manager created with span count 2, sizes a RecyclerView exactly
 * and then attaches the manager to it. The two @Config qualifiers compare a large screen against a
 * normal one.
 */
package com.mivorio.dev854418.app973990;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    /**
     * Each call builds a fresh activity under the test's qualifiers. The measure and layout steps
     * give the list its width before onAttachedToWindow, where the manager picks its count; the
     * height is fixed at 800 px.
     */
    private int spanCountAt(int screenWidth, int recyclerWidth) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        recycler.setLayoutManager(manager);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recyclerWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, recyclerWidth, 800);
        manager.onAttachedToWindow(recycler);
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-xlarge-mdpi")
    public void largeScreenPicksColumnsCloseToTheScreenShare() {
        // Two columns on a 1200 px screen want 600 px each: a 1800 px list holds three of them.
        assertEquals(3, spanCountAt(1200, 1800));
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-normal-mdpi")
    public void normalScreenKeepsItsSpanCount() {
        // On the normal screen the starting count of 2 stays, even with the same wide 1800 px
        // list.
        assertEquals(2, spanCountAt(400, 1800));
    }
}
