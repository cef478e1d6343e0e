package com.mivorio.dev854418.app973990;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;

import com.mivorio.dev854418.app973990.databinding.TrackItemBinding;

public class ThemeUtils {

    // The style resource an attribute of the context's theme points at, 0 if unset
    static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true))
            return value.resourceId;
        return 0;
    }

    // The context's theme with the given style laid over it
    static Resources.Theme themeFromAttr(Context context, int res) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.setTo(context.getTheme());
        theme.applyStyle(res, true);
        return theme;
    }

    // Colour of text and icons on the toolbar
    static int getPrimaryColor(Resources.Theme theme) {
        return getColor(theme, android.R.attr.textColorPrimary, 0xDFFFFFFF);
    }

    static int getSecondaryColor(Resources.Theme theme, int fallback) {
        return getColor(theme, android.R.attr.textColorSecondary, fallback);
    }

    static int getColorAttr(Context context, int attr) {
        return getColor(context.getTheme(), attr, 0);
    }

    private static int getColor(Resources.Theme theme, int attr, int fallback) {
        TypedArray a = theme.obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }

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
