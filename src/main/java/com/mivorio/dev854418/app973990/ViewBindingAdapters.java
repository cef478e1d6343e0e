package com.mivorio.dev854418.app973990;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewBindingAdapters {

    // Paints behind the image, so a badge set as the image stays on top.
    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setBackground(drawable);
    }

    // No colours keeps the ones the layout gave.
    public static void setTextColors(TextView view, ColorStateList colors) {
        if (colors != null) {
            view.setTextColor(colors);
        }
    }
}
