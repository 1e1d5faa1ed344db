/*
 * Gives each ride kind one icon, built once in the constructor as a plain drawable icon, so
 * getIcon returns the same instance for a constant on every call. Several constants share a
 * drawable, for example every express variant, so the icon alone does not tell them apart.
 */
package via.rider.components.proposal;

import tcl.lyon.R;

/**
 * The kinds of ride a proposal row can offer, each with its icon.
 */
public enum ProposalType {
    VIA_PROPOSAL(R.drawable.ic_proposal_via),
    VIA_SHARED_PROPOSAL(R.drawable.ic_proposal_via),
    VIA_WAV_PROPOSAL(R.drawable.ic_proposal_wav),
    VIA_PRIVATE_PROPOSAL(R.drawable.ic_proposal_private),
    VIA_PRIVATE_PROPOSAL_BETA(R.drawable.ic_proposal_private),
    VIA_EXPRESS_PROPOSAL(R.drawable.ic_proposal_express),
    VIA_EXPRESS_PROPOSAL_HWY(R.drawable.ic_proposal_express),
    VIA_EXPRESS_PROPOSAL_BETA(R.drawable.ic_proposal_express),
    VIA_EXPRESS_PROPOSAL_BETA_HWY(R.drawable.ic_proposal_express),
    SHARED_TAXI_PROPOSAL(R.drawable.ic_proposal_shared_taxi),
    SHARED_TAXI_PROPOSAL_BETA(R.drawable.ic_proposal_shared_taxi),
    PUBLIC_TRANSPORT_PROPOSAL(R.drawable.ic_proposal_public_transport),
    PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL(R.drawable.ic_proposal_public_transport),
    AIRPORT_EXPRESS_PROPOSAL(R.drawable.ic_proposal_airport),
    EVIA_PROPOSAL(R.drawable.ic_proposal_via);

    private final ProposalIcon icon;

    /**
     * Icons built here are never animated, whatever the drawable is.
     */
    ProposalType(int drawableRes) {
        this.icon = new DrawableProposalIcon(drawableRes);
    }

    public ProposalIcon getIcon() {
        return icon;
    }
}
