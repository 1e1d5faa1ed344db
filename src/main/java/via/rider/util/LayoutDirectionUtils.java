package via.rider.util;

import android.content.Context;
import android.view.View;

public final class LayoutDirectionUtils {

    /** RIGHT-TO-LEFT EMBEDDING ... POP DIRECTIONAL FORMATTING */
    private static final char RLE = '\u202B';
    private static final char PDF = '\u202C';

    private LayoutDirectionUtils() {
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Marks the text as right-to-left, so text that starts with a left-to-right word still lays
     * out from the right.
     */
    public static String wrapForRtl(String text) {
        return text == null ? null : RLE + text + PDF;
    }
}
