package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's typefaces are named by string resources (typeface_light, typeface_bold, ...), each
 * the name of a font family.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static Typeface getTypeface(Context context, int typefaceNameResId) {
        return Typeface.create(context.getString(typefaceNameResId), Typeface.NORMAL);
    }

    public static void applyTypeface(Context context, String typefaceName, TextView textView) {
        textView.setTypeface(Typeface.create(typefaceName, Typeface.NORMAL));
    }
}
