/*
 * Compares an old and a new list of ProposalItem for RecyclerView's DiffUtil. Two items match by
 * proposal ID when both carry proposal data, and items with no proposal data on either side count
 * as the same item. Content is the same only when the selection flag is unchanged.
 * getChangePayload reports just that flag in a Bundle, so a bound view can update in part instead
 * of fully rebinding.
 */
package via.rider.callbacks;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.model.ProposalItem;

/**
 * RideOptionDiffCallback, Callback to find difference between two lists of ProposalItem
 */
public class RideOptionDiffCallback extends DiffUtil.Callback {

    private List<ProposalItem> oldList;
    private List<ProposalItem> newList;

    public RideOptionDiffCallback(List<ProposalItem> oldList, List<ProposalItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil asks for no positions in it.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ProposalItem oldProposalItem = oldList.get(oldItemPosition);
        ProposalItem newProposalItem = newList.get(newItemPosition);

        // An item that gained or lost proposal data is never the same item.
        if ((oldProposalItem.getProposalData() == null && newProposalItem.getProposalData() != null) ||
                oldProposalItem.getProposalData() != null && newProposalItem.getProposalData() == null) return false;

        if (oldProposalItem.getProposalData() != null && newProposalItem.getProposalData() != null)

            return oldProposalItem.getProposalData().getProposal().getProposalId().equals(newProposalItem.getProposalData().getProposal().getProposalId());

        // Neither side has proposal data, so the two are treated as the same item.
        return true;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ProposalItem oldProposalItem = oldList.get(oldItemPosition);
        ProposalItem newProposalItem = newList.get(newItemPosition);


        boolean oldValueShown = oldProposalItem.getProposalData() == null && newProposalItem.getProposalData() != null;
        boolean newValueShown = (oldProposalItem.getProposalData() != null && newProposalItem.getProposalData() == null);

        // A change in whether proposal data exists also counts as changed content.
        if (oldValueShown || newValueShown) return false;

        // Past that check, only the selection flag decides. For example, selected true before and
        // false after gives false, and the row is updated.
        return (oldProposalItem == null || newProposalItem == null) || oldProposalItem.isSelected() == newProposalItem.isSelected();

    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        ProposalItem oldProposalItem = oldList.get(oldItemPosition);
        ProposalItem newProposalItem = newList.get(newItemPosition);

        //you can return particular field for changed item.
        Bundle bundle = new Bundle();
        // Only a flip of the selection flag goes into the payload, stored under key_selected with
        // the new value.
        if (newProposalItem.isSelected() != oldProposalItem.isSelected()) {
            bundle.putBoolean("key_selected", newProposalItem.isSelected());
        }

        // An empty bundle becomes null, and DiffUtil treats a null payload as a full rebind rather
        // than a partial update.
        if (bundle.size() == 0) {
            return null;
        }
        return bundle;
    }
}
