package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * The proposal the rider accepted last and when, so a restarted app can go back to the driver
 * search for it.
 */
public class RideProposalRepository extends BaseRepository {

    private static final String RIDE_PROPOSAL_PREFS = "via.rider.repository.RIDE_PROPOSAL_PREFS";
    private static final String PROPOSAL_ID = "via.rider.repository.RIDE_PROPOSAL_ID";
    private static final String PROPOSAL_TIMESTAMP = "via.rider.repository.RIDE_PROPOSAL_TIMESTAMP";

    public RideProposalRepository(Context context) {
        super(context, RIDE_PROPOSAL_PREFS);
    }

    /**
     * A given id is stored with the current time and returned; null returns the stored id (null
     * when none is stored).
     */
    public Long updateProposalId(Long proposalId) {
        if (proposalId != null) {
            setLong(PROPOSAL_ID, proposalId);
            setLong(PROPOSAL_TIMESTAMP, System.currentTimeMillis());
            return proposalId;
        }
        return contains(PROPOSAL_ID) ? getLong(PROPOSAL_ID, 0) : null;
    }

    /**
     * When the stored proposal was stored, 0 when none is.
     */
    public long getRideProposalTimestamp() {
        return getLong(PROPOSAL_TIMESTAMP, 0);
    }
}
