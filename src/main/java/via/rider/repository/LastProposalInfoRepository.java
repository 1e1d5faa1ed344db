/*
 * Stores one LastProposalInfo model in its own BaseRepository store; each save overwrites the
 * previous one and getLastProposalInfo reads it back.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.LastProposalInfo;

/**
 * The route and passenger count of the rider's last proposal request.
 */
public class LastProposalInfoRepository extends BaseRepository {

    private static final String LAST_PROPOSAL_INFO_PREFS = "via.rider.repository.LAST_PROPOSAL_INFO_PREFS";
    private static final String LAST_PROPOSAL_INFO = "via.rider.repository.LAST_PROPOSAL_INFO";

    public LastProposalInfoRepository(Context context) {
        super(context, LAST_PROPOSAL_INFO_PREFS);
    }

    public void save(LastProposalInfo lastProposalInfo) {
        saveModel(LAST_PROPOSAL_INFO, lastProposalInfo);
    }

    public LastProposalInfo getLastProposalInfo() {
        // Callers should be ready for no model before the first save, as getFavoritesList in this
        // package checks getModel's result for null.
        return getModel(LAST_PROPOSAL_INFO, LastProposalInfo.class);
    }
}
