package via.rider.components.proposal;

import androidx.annotation.DrawableRes;

/**
 * The icon of a proposal row: a drawable, or an animation with a drawable to fall back on.
 */
public abstract class ProposalIcon {

    @DrawableRes
    private final int drawableRes;

    protected ProposalIcon(@DrawableRes int drawableRes) {
        this.drawableRes = drawableRes;
    }

    @DrawableRes
    public int getDrawableRes() {
        return drawableRes;
    }
}
