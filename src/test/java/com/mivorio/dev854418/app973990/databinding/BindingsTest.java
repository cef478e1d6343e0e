/*
 * Inflates generated data bindings under Robolectric and checks what they do. A TrackItem bound as
 * item with an ItemEntry as listener shows its texts and follows later property changes. It hides
 * the primary text when that is empty, passes the bound entry to its click listener and runs its
 * long-click handler as a consumed long click. The player layout binding's fields must be the very
 * views found by id, with the root as the drawer layout, and DataBindingUtil must map the root
 * back to its binding.
 */
package com.mivorio.dev854418.app973990.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import com.mivorio.dev854418.app973990.BR;
import com.mivorio.dev854418.app973990.ItemEntry;
import com.mivorio.dev854418.app973990.R;
import com.mivorio.dev854418.app973990.TrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void trackItemShowsItsTextsAndRoutesClicks() {
        final List<Object> events = new ArrayList<>();
        TrackItem item = new TrackItem();
        item.setPrimaryText("Song");
        item.setSecondaryText("Artist");
        // The lambda records its second argument, so the later assertSame shows a click passes the
        // bound listener entry.
        item.itemClickListener = (view, entry) -> events.add(entry);
        item.longClickHandler = () -> events.add("long");
        ItemEntry entry = new ItemEntry();

        TrackItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.track_item, null, false);
        binding.setVariable(BR.item, item);
        binding.setVariable(BR.listener, entry);
        // Applies the set variables now rather than on the next frame.
        binding.executePendingBindings();
        assertEquals("Song", binding.primaryText.getText().toString());
        assertEquals("Artist", binding.secondaryText.getText().toString());

        // A change of the bound item reaches the views through its property ids.
        item.setPrimaryText("");
        item.setSecondaryText("Band");
        binding.executePendingBindings();
        // An empty primary text hides the view instead of showing an empty line.
        assertEquals(View.GONE, binding.primaryText.getVisibility());
        assertEquals("Band", binding.secondaryText.getText().toString());

        binding.getRoot().performClick();
        // performLongClick returns true only if a listener consumed the long click.
        assertTrue(binding.getRoot().performLongClick());
        assertEquals(2, events.size());
        assertSame(entry, events.get(0));
        assertEquals("long", events.get(1));
    }

    @Test
    public void playerLayoutBindingFindsItsViews() {
        PlayerLayoutBinding binding = DataBindingUtil.inflate(inflater, R.layout.player_layout, null, false);
        View root = binding.getRoot();
        assertSame(root, binding.drawerLayout);
        assertSame(binding.drawerLayout.getChildAt(0), binding.coordinatorLayout);
        assertSame(root.findViewById(R.id.contentAdLayout), binding.contentAdLayout);
        assertSame(root.findViewById(R.id.background_image), binding.backgroundImage);
        assertSame(root.findViewById(R.id.bannerAdStaticContainer), binding.bannerAdContainer);
        assertSame(root.findViewById(R.id.bannerScrimStart), binding.bannerScrimStart);
        // The stub fields are proxies; before inflation getViewStub returns the ViewStub that
        // carries that id.
        assertSame(root.findViewById(R.id.music_controls), binding.musicControlsStub.getViewStub());
        assertSame(root.findViewById(R.id.app_bar), binding.appBarStub.getViewStub());
        assertSame(binding, DataBindingUtil.getBinding(root));
    }
}
