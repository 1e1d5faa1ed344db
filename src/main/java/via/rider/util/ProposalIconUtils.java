package via.rider.util;

import android.app.Activity;

import java.util.Locale;

import via.rider.components.proposal.DrawableProposalIcon;
import via.rider.components.proposal.ProposalIcon;

public final class ProposalIconUtils {

    private ProposalIconUtils() {
    }

    /**
     * The icon a partner brand has for its proposals, drawable "ic_proposal_" + the proposal type in
     * lower case; null when the app has none.
     */
    public static ProposalIcon getBrandedIcon(Activity activity, String proposalType) {
        if (proposalType == null) {
            return null;
        }
        int drawableRes = activity.getResources().getIdentifier(
                "ic_proposal_" + proposalType.toLowerCase(Locale.US), "drawable", activity.getPackageName());
        return drawableRes != 0 ? new DrawableProposalIcon(drawableRes) : null;
    }
}
