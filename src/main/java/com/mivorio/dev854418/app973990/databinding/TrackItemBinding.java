/*
 * Binds one list row, made of a background layout, an icon and two text views, to a TrackItem and
 * tracks changes to it. setVariable stores the item, a parent binding, an ObservableInt and a
 * listener, registers the observables in local slots 0, 2 and 3, and sets dirty bits.
 * onFieldChange and markDirtyBit0 turn property change notices into further bits. executeBindings
 * takes and clears those bits, recomputes only the values whose mask overlaps them, and pushes the
 * results to the views. Clicks and long clicks on the row come back through handleClick and
 * handleLongClick, which hand them to handlers held by the item.
 */
package com.mivorio.dev854418.app973990.databinding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev854418.app973990.ColorHelper;
import com.mivorio.dev854418.app973990.ItemEntry;
import com.mivorio.dev854418.app973990.ThemeColor;
import com.mivorio.dev854418.app973990.ThemeUtils;
import com.mivorio.dev854418.app973990.TrackItem;
import com.mivorio.dev854418.app973990.ViewBindingAdapters;

public class TrackItemBinding extends ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnLongClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view here is found by tag, not by id.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final ImageView icon;
    public final ConstraintLayout itemLayout;
    public final TextView primaryText;
    public final TextView secondaryText;
    /**
     * Both callback objects are built once in the constructor. They are attached to the row only
     * during a pass that includes the full-refresh bit 4096.
     */
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;
    private TrackItem item;
    private ObservableBoolean selected;
    private TrackItemBinding parentItem;
    private ObservableInt count;
    private int position;
    private ItemEntry listener;
    /**
     * Bit layout: 1 is the item, 2 is local slot 1, 4 is parentItem, 8 is count and 32 is the
     * listener. Bits 64 to 2048 are single item properties set by markDirtyBit0, and 4096 is a
     * full refresh. Bits 8192 and 16384 are only ever set on the local copy inside
     * executeBindings.
     */
    private long dirtyFlags;

    public TrackItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 4 tells the base class there are four observable slots, matching the
        // updateRegistration indexes and the onFieldChange cases.
        super(bindingComponent, root, 4);
        this.dirtyFlags = -1;
        // Slot 0 is the root layout, 1 the icon, 2 the secondary text and 3 the primary text. Each
        // tag is cleared once its view has been found.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.itemLayout = (ConstraintLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.primaryText = (TextView) bindings[3];
        this.primaryText.setTag(null);
        this.secondaryText = (TextView) bindings[2];
        this.secondaryText.setTag(null);
        setRootTag(root);
        this.longClickListener = new android.databinding.generated.callback.OnLongClickListener(this);
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this);
        // Runs last so the first pass sees bit 4096 and attaches the click listeners.
        invalidateAll();
    }

    @Override // android.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing: 4096 is in every mask that executeBindings tests, so a
            // full refresh covers any bits set earlier.
            this.dirtyFlags = 4096;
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
        boolean variableSet = true;
        // Variable 9 is the item. Registering it in slot 0 sends its property notices to
        // markDirtyBit0, and bit 1 is in every value mask, so all values derived from the item are
        // recomputed.
        if (9 == variableId) {
            TrackItem value2 = (TrackItem) value;
            updateRegistration(0, value2);
            this.item = value2;
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            notifyPropertyChanged(9);
            super.requestRebind();
        } else if (32 == variableId) {
            this.selected = (ObservableBoolean) value;
        } else if (35 == variableId) {
            // The parent binding is observed in slot 2. Its bit 4 only reaches the background mask
            // 4165, so a parent change redraws the row background and nothing else.
            TrackItemBinding value3 = (TrackItemBinding) value;
            updateRegistration(2, value3);
            this.parentItem = value3;
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            notifyPropertyChanged(35);
            super.requestRebind();
        } else if (38 == variableId) {
            // The ObservableInt in slot 3 sets bit 8, which is in mask 4233, so a new value
            // recolors the badge.
            ObservableInt value4 = (ObservableInt) value;
            updateRegistration(3, value4);
            this.count = value4;
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            notifyPropertyChanged(38);
            super.requestRebind();
        } else if (14 == variableId) {
            this.position = ((Integer) value).intValue();
        } else {
            // Any id not handled above is rejected with false.
            if (49 != variableId) {
                return false;
            }
            // The listener is only read when a click arrives, and bit 32 is in none of the masks,
            // so setting it changes no view.
            this.listener = (ItemEntry) value;
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            notifyPropertyChanged(49);
            super.requestRebind();
        }
        return variableSet;
    }

    @Override // android.databinding.ViewDataBinding
    public final boolean onFieldChange(int localFieldId, Object object, int bit) {
        // Returns true only when the notice maps to a dirty bit. Slots 1 to 3 react only to
        // property id 0, which by the data binding convention means the whole object changed.
        switch (localFieldId) {
            case 0:
                return markDirtyBit0(bit);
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
            default:
                return false;
        }
    }

    // Maps property changes of the bound item to their dirty bits.
    private boolean markDirtyBit0(int bit) {
        // Each known property id sets its own bit so that only the dependent views refresh. For
        // example, property 13 sets 2048, which is only in mask 6145, so only the primary text is
        // reapplied.
        if (bit == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (bit == 39) {
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            return true;
        } else if (bit == 30) {
            synchronized (this) {
                this.dirtyFlags |= 128;
            }
            return true;
        } else if (bit == 54) {
            synchronized (this) {
                this.dirtyFlags |= 256;
            }
            return true;
        } else if (bit == 27) {
            synchronized (this) {
                this.dirtyFlags |= 512;
            }
            return true;
        } else if (bit == 34) {
            synchronized (this) {
                this.dirtyFlags |= 1024;
            }
            return true;
        } else if (bit != 13) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 2048;
            }
            return true;
        }
    }

    @Override // android.databinding.ViewDataBinding
    public final void executeBindings() {
        long dirtyFlags2;
        synchronized (this) {
            // Copies and clears the bits under the lock, so notices that arrive during this pass
            // set bits for the next pass instead of being lost.
            dirtyFlags2 = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TrackItem item2 = this.item;
        TrackItemBinding parentItem2 = this.parentItem;
        ObservableInt count2 = this.count;
        int primaryTextVisibility;
        CharSequence primaryText2;
        ThemeColor actionIconColor2;
        TrackItem.Badge.BadgeDrawable badgeDrawable;
        CharSequence secondaryText2;
        ThemeColor myBackgroundColor;
        ColorStateList secondaryTextColor;
        ColorStateList primaryTextColor;
        // 8141 is the union of every value mask below. When only bits 2, 16 or 32 are set, every
        // value keeps its default.
        if ((dirtyFlags2 & 8141) != 0) {
            if ((dirtyFlags2 & 5121) != 0) {
                // The primary text is hidden when the item has none.
                CharSequence text;
                boolean hasPrimaryText = item2 != null && (text = item2.getPrimaryText()) != null && !"".equals(text.toString());
                if (hasPrimaryText) {
                    dirtyFlags2 |= 16384;
                } else {
                    dirtyFlags2 |= 8192;
                }
                primaryTextVisibility = hasPrimaryText ? View.VISIBLE : View.GONE;
            } else {
                primaryTextVisibility = View.VISIBLE;
            }

            // Mask 6145 covers the item, property bit 2048 and a full refresh.
            if ((dirtyFlags2 & 6145) != 0 && item2 != null) {
                primaryText2 = item2.getPrimaryText();
            } else {
                primaryText2 = null;
            }

            // Reads palette color 1. A null item or palette leaves actionIconColor2 null, which
            // later clears the icon drawable.
            if ((dirtyFlags2 & 4353) != 0 && item2 != null && item2.palette != null) {
                actionIconColor2 = item2.palette.getColor(1);
            } else {
                actionIconColor2 = null;
            }

            if ((dirtyFlags2 & 4233) != 0) {
                int badgeType;
                if (item2 != null) {
                    int viewType = item2.viewType;
                    // View types 2 to 4 ask for badge 0 and any other type asks for -1. For
                    // example, viewType 3 gives 0 and viewType 5 gives -1.
                    badgeType = viewType >= 2 && viewType <= 4 ? 0 : -1;
                } else {
                    badgeType = 0;
                }
                if (item2 != null) {
                    // prepareBadge is always called before getBadgeDrawable on each pass through
                    // this block.
                    item2.prepareBadge();
                    badgeDrawable = item2.getBadgeDrawable(badgeType);
                } else {
                    badgeDrawable = null;
                }
                if (badgeDrawable != null) {
                    // The style is forced to 1 on whatever drawable comes back.
                    badgeDrawable.style = 1;
                }
            } else {
                badgeDrawable = null;
            }

            if ((dirtyFlags2 & 4609) != 0 && item2 != null) {
                secondaryText2 = item2.getSecondaryText();
            } else {
                secondaryText2 = null;
            }

            // Mask 4165 adds the parentItem bit 4, so a parent change re-reads the background
            // color. The text colors under mask 4161 are not recomputed in that case.
            if ((dirtyFlags2 & 4165) != 0) {
                if (item2 != null) {
                    myBackgroundColor = item2.getBackgroundColor();
                } else {
                    myBackgroundColor = null;
                }
                if ((dirtyFlags2 & 4161) != 0 && item2 != null) {
                    // Both text color lists come from the same background color together with the
                    // view they are meant for.
                    secondaryTextColor = TrackItem.getSecondaryTextColors(myBackgroundColor, this.secondaryText);
                    primaryTextColor = TrackItem.getPrimaryTextColors(myBackgroundColor, this.primaryText);
                } else {
                    secondaryTextColor = null;
                    primaryTextColor = null;
                }
            } else {
                myBackgroundColor = null;
                secondaryTextColor = null;
                primaryTextColor = null;
            }
        } else {
            primaryTextVisibility = View.VISIBLE;
            primaryText2 = null;
            actionIconColor2 = null;
            secondaryText2 = null;
            badgeDrawable = null;
            myBackgroundColor = null;
            secondaryTextColor = null;
            primaryTextColor = null;
        }

        Drawable backgroundDrawable;
        // Takes the first source available: the item's own color as a ColorDrawable, then the
        // parent binding's background, then the themed background for item.backgroundStyle.
        if ((dirtyFlags2 & 4165) != 0 && item2 != null) {
            ConstraintLayout layout = this.itemLayout;
            if (myBackgroundColor != null) {
                int color = myBackgroundColor.color;
                backgroundDrawable = new ColorDrawable(color);
            } else if (parentItem2 != null) {
                backgroundDrawable = ThemeUtils.getParentBackground(layout, parentItem2);
            } else if (layout != null) {
                backgroundDrawable = ThemeUtils.getBackground(layout, item2.backgroundStyle);
            } else {
                backgroundDrawable = null;
            }
        } else {
            backgroundDrawable = null;
        }

        // The badge background comes from the count value, or 0 when count is unset. The
        // foreground is white when isDark reports that value dark and black otherwise, passed
        // through toDisplayColor and blended with its themed form.
        if ((dirtyFlags2 & 4233) != 0) {
            int backgroundColor;
            if (count2 != null) {
                backgroundColor = count2.get();
            } else {
                backgroundColor = 0;
            }
            if (badgeDrawable != null) {
                Context ctx = getRoot().getContext();
                badgeDrawable.backgroundColor = backgroundColor;
                int foregroundColor = ColorHelper.toDisplayColor(ColorHelper.isDark(backgroundColor) ? Color.WHITE : Color.BLACK);
                badgeDrawable.setForegroundColor(ColorHelper.blend(foregroundColor, ThemeUtils.getThemedColor(ctx, foregroundColor)));
            } else {
                badgeDrawable = null;
            }
        } else {
            badgeDrawable = null;
        }

        if ((dirtyFlags2 & 4233) != 0) {
            TrackItem.setBadgeDrawable(this.icon, badgeDrawable);
        }
        // A palette color of 0 is treated like no color and clears the icon drawable.
        if ((dirtyFlags2 & 4353) != 0) {
            if (actionIconColor2 != null && actionIconColor2.color != 0) {
                ViewBindingAdapters.setDrawable(this.icon, new ColorDrawable(actionIconColor2.color));
            } else {
                ViewBindingAdapters.setDrawable(this.icon, null);
            }
        }
        // Only a full refresh carries bit 4096, so the listeners are attached on the constructor's
        // pass and on later invalidateAll calls.
        if ((dirtyFlags2 & 4096) != 0) {
            this.itemLayout.setOnClickListener(this.clickListener);
            this.itemLayout.setOnLongClickListener(this.longClickListener);
        }
        if ((dirtyFlags2 & 4165) != 0) {
            // setBackground exists from API 16 (Jelly Bean), and older devices need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.itemLayout.setBackground(backgroundDrawable);
            } else {
                this.itemLayout.setBackgroundDrawable(backgroundDrawable);
            }
        }
        // Mask 5121 ties visibility to the item and property bit 1024, separately from the text
        // itself under mask 6145.
        if ((dirtyFlags2 & 5121) != 0) {
            this.primaryText.setVisibility(primaryTextVisibility);
        }

        if ((dirtyFlags2 & 6145) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.primaryText, primaryText2);
        }

        if ((dirtyFlags2 & 4161) != 0) {
            ViewBindingAdapters.setTextColors(this.primaryText, primaryTextColor);
            ViewBindingAdapters.setTextColors(this.secondaryText, secondaryTextColor);
        }

        if ((dirtyFlags2 & 4609) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryText, secondaryText2);
        }
    }

    @Override
    public final boolean handleLongClick() {
        TrackItem item2 = this.item;
        // Returns true, which consumes the long click, only when the item has a handler and that
        // handler itself returns true. A missing item or handler yields false.
        boolean result = item2 != null && item2.longClickHandler != null && item2.longClickHandler.handleLongClick();
        if (result) {
            return true;
        }
        return false;
    }

    @Override
    public final void handleClick(View v) {
        TrackItem item2 = this.item;
        ItemEntry listener2 = this.listener;
        // Passes the click on together with the listener set through variable 49, which may still
        // be null. Nothing happens if the item or its click listener is absent.
        if (item2 != null && item2.itemClickListener != null) {
            item2.itemClickListener.onItemClick(v, listener2);
        }
    }
}
