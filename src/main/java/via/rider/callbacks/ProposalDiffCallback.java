/*
 * Tells DiffUtil how two lists of ProposalItem relate, so only changed rows are rebound. Items
 * count as the same proposal when their proposal ids match. A pair whose selection flag differs is
 * updated through a Bundle payload carrying the new flag instead of a full rebind. Both lists are
 * held as given and must not change while the diff runs.
 */
package via.rider.callbacks;

import android.os.Bundle;
import androidx.recyclerview.widget.DiffUtil;
import java.util.List;
import java.util.Objects;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalItem;

/**
 * Works out which proposals changed between two lists, so only those rows are redrawn.
 */
public class ProposalDiffCallback extends DiffUtil.Callback {

    private final List<ProposalItem> oldItems;
    private final List<ProposalItem> newItems;

    public ProposalDiffCallback(List<ProposalItem> oldItems, List<ProposalItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    /** The same proposal, by id. */
    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Ids come through proposalId, and Objects.equals treats two null ids as equal.
        return Objects.equals(proposalId(oldItems.get(oldPosition)), proposalId(newItems.get(newPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Only the selection flag is compared, so any other change in a proposal with the same id
        // does not trigger a rebind.
        return oldItems.get(oldPosition).isSelected() == newItems.get(newPosition).isSelected();
    }

    /** Only the selection changed: the row is told so under "key_selected". */
    @Override
    public Object getChangePayload(int oldPosition, int newPosition) {
        Bundle payload = new Bundle();
        // DiffUtil asks for a payload only for same-id items whose contents differ, which here
        // means the selection flipped; the value sent is the new state.
        payload.putBoolean("key_selected", newItems.get(newPosition).isSelected());
        return payload;
    }

    private static Long proposalId(ProposalItem item) {
        return ObjectUtils.resolveOrNull(() -> item.getBookingDetails().getProposal().getProposalId());
    }
}
