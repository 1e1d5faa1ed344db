package via.rider.components.proposal;

import androidx.annotation.DrawableRes;

/**
 * A proposal icon drawn from a drawable.
 */
public class DrawableProposalIcon extends ProposalIcon {

    public DrawableProposalIcon(@DrawableRes int drawableRes) {
        super(drawableRes);
    }
}
