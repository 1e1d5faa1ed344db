package via.rider.analytics.events.proposal;

import com.mparticle.MParticle;
import via.rider.analytics.Event;

/**
 * Logged when proposals are shown, with how many and how many of them are public transport.
 */
public class ProposalsShownEvent extends Event {
    public ProposalsShownEvent(String proposalUuid, int proposalCount, int publicTransportCount) {
        putProperty("proposal_uuid", proposalUuid);
        putProperty("num_of_proposals", String.valueOf(proposalCount));
        putProperty("num_of_public_transport_proposals", String.valueOf(publicTransportCount));
    }

    @Override
    public String getName() {
        return "proposals_shown";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }
}
