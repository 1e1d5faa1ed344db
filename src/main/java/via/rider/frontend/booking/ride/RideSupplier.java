/*
 * Lists the six ride suppliers, each bound to a string resource id for its display label. Jackson
 * maps JSON values to these constants by name by default, so renaming a constant changes which
 * values it accepts.
 */
package via.rider.frontend.booking.ride;

import androidx.annotation.StringRes;

import tcl.lyon.R;

import via.rider.frontend.entity.provider.ProviderType;

/**
 * Who carries out a ride.
 */
public enum RideSupplier implements ProviderType {
    VIA(R.string.proposal_type_via),
    VIA_EXPRESS(R.string.proposal_type_express),
    VIA_PRIVATE(R.string.proposal_type_private),
    SHARED_TAXI(R.string.proposal_type_shared_taxi),
    FLEX(R.string.proposal_type_flex),
    PUBLIC_TRANSPORT(R.string.proposal_type_public_transport);

    private final int textId;

    RideSupplier(@StringRes int textId) {
        this.textId = textId;
    }

    /**
     * The supplier's display text (a string resource).
     */
    @StringRes
    public int getTextId() {
        return textId;
    }
}
