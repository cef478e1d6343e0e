/*
 * Holds the data of one track row for data binding: text, an optional background colour, a badge
 * and handlers, plus static helpers that pick text colours and set the badge image. The text
 * setters notify the binding so only the affected views refresh. When a background colour is
 * present, text colours follow its darkness; without one they come from the theme. prepareBadge
 * creates the badge drawable lazily, and it draws a shape with a centred dot.
 */
package com.mivorio.dev854418.app973990;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.databinding.BaseObservable;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// The row model a TrackItemBinding shows; it tells the binding which of its properties changed.
public class TrackItem extends BaseObservable {

    /**
     * Unlike the setters below, assigning these public fields sends no change notification to the
     * binding.
     */
    public Palette palette;
    public int viewType;
    public int backgroundStyle;
    public LongClickHandler longClickHandler;
    public ItemClickListener itemClickListener;
    private CharSequence primaryText;
    private CharSequence secondaryText;
    private ThemeColor backgroundColor;
    private Badge.BadgeDrawable badgeDrawable;

    public CharSequence getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText;
        notifyPropertyChanged(BR.primaryText);
        // The hasPrimaryText property is announced with it so views bound to it refresh as well.
        notifyPropertyChanged(BR.hasPrimaryText);
    }

    public CharSequence getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText;
        notifyPropertyChanged(BR.secondaryText);
    }

    public ThemeColor getBackgroundColor() {
        return backgroundColor;
    }

    public void prepareBadge() {
        if (badgeDrawable == null) {
            badgeDrawable = new Badge.BadgeDrawable();
        }
    }

    // Badge type -1 means the row shows no badge.
    public Badge.BadgeDrawable getBadgeDrawable(int badgeType) {
        // Also null until prepareBadge has run: badgeType 0 before prepareBadge gives null.
        return badgeType < 0 ? null : badgeDrawable;
    }

    public static ColorStateList getPrimaryTextColors(ThemeColor background, TextView view) {
        if (background == null) {
            return getThemeColors(view, android.R.attr.textColorPrimary);
        }
        // Fixed text on a known background: white on dark, otherwise black at alpha 0xDE, about
        // 87% opaque.
        return ColorStateList.valueOf(ColorHelper.isDark(background.color) ? 0xFFFFFFFF : 0xDE000000);
    }

    public static ColorStateList getSecondaryTextColors(ThemeColor background, TextView view) {
        if (background == null) {
            return getThemeColors(view, android.R.attr.textColorSecondary);
        }
        // Secondary text is dimmer: white at alpha 0xB3 (about 70%) on dark, black at 0x8A (about
        // 54%) otherwise.
        return ColorStateList.valueOf(ColorHelper.isDark(background.color) ? 0xB3FFFFFF : 0x8A000000);
    }

    private static ColorStateList getThemeColors(TextView view, int attr) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[] {attr});
        // Null when the theme does not set the attribute.
        ColorStateList colors = a.getColorStateList(0);
        a.recycle();
        return colors;
    }

    public static void setBadgeDrawable(ImageView view, Badge.BadgeDrawable badgeDrawable) {
        view.setImageDrawable(badgeDrawable);
    }

    public interface Palette {
        ThemeColor getColor(int index);
    }

    public interface LongClickHandler {
        boolean handleLongClick();
    }

    public interface ItemClickListener {
        void onItemClick(View view, ItemEntry entry);
    }

    public static class Badge {

        // A filled square (style 0) or circle (style 1) in backgroundColor with a dot of the foreground colour.
        public static class BadgeDrawable extends Drawable {

            public int style;
            public int backgroundColor;
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private int foregroundColor;
            private int alpha = 255;

            public void setForegroundColor(int foregroundColor) {
                this.foregroundColor = foregroundColor;
                invalidateSelf();
            }

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                // Half the shorter side, so the circle and the dot fit a non-square bound.
                float radius = Math.min(bounds.width(), bounds.height()) / 2f;
                paint.setColor(backgroundColor);
                // Scales each colour's own alpha by the drawable's: a background alpha of 128 with
                // setAlpha(128) paints at 64.
                paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
                if (style == 1) {
                    canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
                } else {
                    canvas.drawRect(bounds, paint);
                }
                paint.setColor(foregroundColor);
                paint.setAlpha(Color.alpha(foregroundColor) * alpha / 255);
                // The dot is a third of the radius in both styles.
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius / 3, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                this.alpha = alpha;
                invalidateSelf();
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // Translucent because the colours may carry alpha and the circle style leaves the
                // corners unpainted.
                return PixelFormat.TRANSLUCENT;
            }
        }
    }
}
