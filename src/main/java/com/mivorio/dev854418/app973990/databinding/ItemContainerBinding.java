/*
 * Binds an item row whose root is one LinearLayout. It holds nine variables that are set by
 * numeric id and tracks pending work in a dirty bitmask. The constructor maps the root view and
 * marks everything dirty. onFieldChange sets one bit for each observed field, hasPendingBindings
 * reports whether any bit is set, and executeBindings clears the mask. Every read or write of the
 * mask holds the binding's own lock.
 */
package com.mivorio.dev854418.app973990.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev854418.app973990.ItemEntry;
import com.mivorio.dev854418.app973990.TrackItem;

public final class ItemContainerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final LinearLayout container;
    private TrackItem item;
    private ObservableBoolean selected;
    private ViewDataBinding parentItem;
    private ObservableInt count;
    private int position;
    private ItemEntry listener;
    private int folderColor;
    private String label;
    private ObservableInt progress;
    private long dirtyFlags;

    public ItemContainerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 is the number of observable local fields, which matches cases 0 through 4 in
        // onFieldChange.
        super(bindingComponent, root, 5);
        this.dirtyFlags = -1;
        // Maps a single view from the root, and with no includes or id table, index 0 is the root
        // LinearLayout itself.
        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // Replaces the -1 set above with 512, so hasPendingBindings returns true until the first
        // executeBindings.
        invalidateAll();
    }

    @Override // android.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so any field bits set earlier are dropped, and the mask
            // stays nonzero until executeBindings clears it.
            this.dirtyFlags = 512;
        }
        requestRebind();
    }

    @Override // android.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override // android.databinding.ViewDataBinding
    public final boolean setVariable(int variableId, Object value) {
        // Each recognized id stores its value and returns true, but sets no dirty bit and requests
        // no rebind. A value of the wrong type throws ClassCastException, and a null value for
        // either int id throws NullPointerException on unboxing.
        if (9 == variableId) {
            this.item = (TrackItem) value;
        } else if (32 == variableId) {
            this.selected = (ObservableBoolean) value;
        } else if (35 == variableId) {
            this.parentItem = (ViewDataBinding) value;
        } else if (38 == variableId) {
            this.progress = (ObservableInt) value;
        } else if (4 == variableId) {
            this.count = (ObservableInt) value;
        } else if (11 == variableId) {
            this.label = (String) value;
        } else if (52 == variableId) {
            this.folderColor = ((Integer) value).intValue();
        } else if (14 == variableId) {
            this.position = ((Integer) value).intValue();
        } else {
            // An unknown id returns false without storing anything.
            if (49 != variableId) {
                return false;
            }
            this.listener = (ItemEntry) value;
        }
        return true;
    }

    @Override // android.databinding.ViewDataBinding
    public final boolean onFieldChange(int localFieldId, Object object, int bit) {
        // Each local field id from 0 to 4 maps to bit 1 << id, so field 3 ORs in 8. Only property
        // bit 0, the whole-object change, is handled, and any other property or field id returns
        // false.
        switch (localFieldId) {
            case 0:
                if (bit != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 1:
                if (bit != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 2:
                if (bit != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            case 3:
                if (bit != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 4:
                if (bit != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            default:
                return false;
        }
    }

    @Override // android.databinding.ViewDataBinding
    public final void executeBindings() {
        synchronized (this) {
            // Only resets the mask to zero, and none of the stored variables is written to the
            // container here.
            this.dirtyFlags = 0;
        }
    }
}
