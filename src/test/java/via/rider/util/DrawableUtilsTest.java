package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tcl.lyon.R;

/**
 * Native graphics mode makes Robolectric really draw, so getPixel returns the colours painted. The
 * first test checks that tintedDrawableToBitmap renders at the drawable's intrinsic width, in the
 * tint or in the drawable's own colour when the tint is null. The second checks the ripple's
 * content layer and that a selectable background resolves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableUtilsTest {

    @Test
    public void tintsADrawableIntoABitmapOfItsOwnSize() {
        Application app = RuntimeEnvironment.getApplication();
        // The expected width is read from the drawable itself, so the test keeps holding if the
        // asset's size changes.
        int size = ContextCompat.getDrawable(app, R.drawable.ic_share_email).getIntrinsicWidth();

        Bitmap tinted = DrawableUtils.tintedDrawableToBitmap(R.drawable.ic_share_email, Color.RED, app);
        assertEquals(size, tinted.getWidth());
        // The centre pixel is sampled, so the assertion relies on the icon's shape covering its
        // centre.
        assertEquals(Color.RED, tinted.getPixel(size / 2, size / 2));

        // without a tint the drawable keeps its own colour
        Bitmap plain = DrawableUtils.tintedDrawableToBitmap(R.drawable.ic_share_email, null, app);
        // With a null tint the centre keeps the drawable's own fill colour.
        assertEquals(Color.parseColor("#757575"), plain.getPixel(size / 2, size / 2));
    }

    @Test
    public void rippleIsFilledWithTheContentColourAndThemeGivesASelectableBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is set first, as getSelectableBackground resolves from the app theme.
        app.setTheme(R.style.AppTheme);
        // Of the two colours passed, the third argument, black, ends up as layer 0's colour.
        RippleDrawable ripple = (RippleDrawable) DrawableUtils.createRippleDrawable(app,
                android.R.color.white, android.R.color.black);
        assertEquals(Color.BLACK, ((ColorDrawable) ripple.getDrawable(0)).getColor());
        // 0 would mean the theme gave no resource.
        assertNotEquals(0, DrawableUtils.getSelectableBackground(app));
    }
}
