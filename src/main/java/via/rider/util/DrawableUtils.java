package via.rider.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tcl.lyon.R;

/**
 * A class that holds drawable related utilities. Such as creating {@link RippleDrawable}s with {@code ColorResource} values directly.
 */
public class DrawableUtils {

    /**
     * Creates a ripple drawable for the specified color and ripple states colors.
     *
     * @param context       Used to get color state list and color from {@link ContextCompat}.
     * @param rippleColor   See {@link ContextCompat#getColorStateList(Context, int)}.
     * @param contentColor  See {@link ContextCompat#getColor(Context, int)}.
     *
     * @return A {@link RippleDrawable} with the specified colors.
     */
    public static Drawable createRippleDrawable(final Context context, @ColorRes int rippleColor, @ColorRes int contentColor) {
        final ColorStateList colorStateList = ContextCompat.getColorStateList(context, rippleColor);
        final Drawable contentDrawable = new ColorDrawable(ContextCompat.getColor(context, contentColor));

        // A null mask means the ripple is bounded by the content drawable, here a solid color
        // filling the view.
        return new RippleDrawable(colorStateList, contentDrawable, null);
    }

    /**
     * Returns the resource id of the standard drawable used for touch feedback.
     *
     * @param context   the context to resolve the value in
     *
     * @return The resource id of the standard drawable used for touch feedback.
     */
    @DrawableRes
    public static int getSelectableBackground(Context context) {
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute through to the referenced drawable; resourceId is 0 if the
        // theme does not define it.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Takes a drawable and converts it to a bitmap.  Optionally tints the drawable to the given color.
     *
     * @param drawableResId The drawable resource ID to convert to a bitmap
     * @param tintColor     (Optional) color to tint the drawable to.
     * @param context       Context to grab the drawable
     * @return Drawable converted to bitmap, and tinted if necessary.
     */
    public static Bitmap tintedDrawableToBitmap(@DrawableRes int drawableResId, @ColorInt Integer tintColor, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);

        if (tintColor != null) {
            // mutate makes the tint apply only to this drawable instance and not to other users of
            // the same cached resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, tintColor);
        }

        // Uses the drawable's intrinsic size; drawables without one, such as color drawables,
        // report -1, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
