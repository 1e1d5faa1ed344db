/*
 * Each constant fixes three resource ids when it is declared: a title string, a marker drawable
 * and a colour. The getters hand back these raw ids unchanged, except getTitle, which resolves the
 * string through the application instance. That call needs the application to be created first.
 */
package via.rider.components.proposal;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;

/**
 * Title, marker icon and colour of each kind of ride, as the map shows them for a proposal.
 */
public enum ProposalTypeInfo {
    VIA_PROPOSAL(R.string.proposal_type_via, R.drawable.ic_proposal_via, R.color.status_bar_color),
    VIA_SHARED_PROPOSAL(R.string.proposal_type_shared, R.drawable.ic_proposal_via, R.color.status_bar_color),
    PREBOOKED_PROPOSAL(R.string.proposal_type_prebooked, R.drawable.ic_proposal_prebooked, R.color.dark_bg_color),
    VIA_EXPRESS_PROPOSAL(R.string.proposal_type_express, R.drawable.ic_proposal_express, R.color.scheduled_rides_text_color),
    SHARED_TAXI_PROPOSAL(R.string.proposal_type_shared_taxi, R.drawable.ic_proposal_shared_taxi, R.color.tipping_option_default_text_color),
    PUBLIC_TRANSPORT_PROPOSAL(R.string.proposal_type_public_transport, R.drawable.ic_proposal_public_transport, R.color.mid_dark_text);

    @StringRes
    private final int titleRes;
    @DrawableRes
    private final int icon;
    /**
     * Holds a colour resource id, not a resolved colour value, so callers still have to look it
     * up, for example with ContextCompat.getColor.
     */
    @ColorRes
    private final int style;

    ProposalTypeInfo(@StringRes int titleRes, @DrawableRes int icon, @ColorRes int style) {
        this.titleRes = titleRes;
        this.icon = icon;
        this.style = style;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Looked up on each call with no caching, so the text follows the application's resources at
     * the time of the call.
     */
    public String getTitle() {
        return ViaRiderApplication.getInstance().getString(titleRes);
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    @ColorRes
    public int getStyle() {
        return style;
    }
}
