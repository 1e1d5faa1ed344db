/*
 * Holds an enum of proposal kinds, each carrying the string resource of its title; only the public
 * transport kind is defined.
 */
package via.rider.components;

import androidx.annotation.StringRes;

import tcl.lyon.R;

/**
 * Names the kinds of proposal the ride information shows.
 */
public class ProposalInfoView {

    public enum ProposalTypeInfo {
        PUBLIC_TRANSPORT_PROPOSAL(R.string.proposal_type_public_transport);

        @StringRes
        private final int titleRes;

        ProposalTypeInfo(@StringRes int titleRes) {
            this.titleRes = titleRes;
        }

        @StringRes
        public int getTitleRes() {
            return titleRes;
        }
    }
}
