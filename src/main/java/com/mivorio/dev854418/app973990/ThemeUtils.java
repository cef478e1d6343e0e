package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;

import com.mivorio.dev854418.app973990.databinding.TrackItemBinding;

public class ThemeUtils {

    // A row inside another row takes a copy of its parent row's background.
    public static Drawable getParentBackground(ConstraintLayout layout, TrackItemBinding parent) {
        Drawable background = parent.itemLayout.getBackground();
        if (background == null || background.getConstantState() == null) {
            return null;
        }
        return background.getConstantState().newDrawable(layout.getResources()).mutate();
    }

    // The drawable the layout's theme gives the attribute backgroundStyle; none for 0.
    public static Drawable getBackground(ConstraintLayout layout, int backgroundStyle) {
        if (backgroundStyle == 0) {
            return null;
        }
        TypedArray a = layout.getContext().obtainStyledAttributes(new int[] {backgroundStyle});
        Drawable background = a.getDrawable(0);
        a.recycle();
        return background;
    }

    // The theme's primary text colour when it is as dark as color, else color itself.
    public static int getThemedColor(Context context, int color) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        int themed = a.getColor(0, color);
        a.recycle();
        return ColorHelper.isDark(themed) == ColorHelper.isDark(color) ? themed : color;
    }
}
