/*
 * Compares an old and a new list of SubscriptionOption for RecyclerView's DiffUtil. Two options
 * are the same item when their IDs are equal, and two null IDs also match. Content is unchanged
 * only when eight fields agree: amount in cents, explanation, both bodies, tax flag, currency,
 * color and header image URL. Each comparison writes its outcome to the debug log under the
 * SubscriptionOption tag.
 */
package via.rider.callbacks;

import android.util.Log;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.frontend.booking.subscription.SubscriptionOption;

/**
 * SubscriptionOptionDiffCallback, Callback to find difference between two lists of SubscriptionOption
 */
public class SubscriptionOptionDiffCallback extends DiffUtil.Callback {

    private List<SubscriptionOption> oldList;
    private List<SubscriptionOption> newList;

    public SubscriptionOptionDiffCallback(List<SubscriptionOption> oldList, List<SubscriptionOption> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // A null list reports size zero, so no item comparison is asked for on it.
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        SubscriptionOption oldOption = oldList.get(oldItemPosition);
        SubscriptionOption newOption = newList.get(newItemPosition);

        // Objects.equals treats two null IDs as equal and a single null as unequal, so a null ID
        // never throws here.
        boolean idEquals = java.util.Objects.equals(oldOption.getId(), newOption.getId());

        // Logs one line for every pair DiffUtil compares, so a long list produces many debug
        // lines.
        Log.d("SubscriptionOption", "id the same = " + idEquals);

        return idEquals;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SubscriptionOption oldOption = oldList.get(oldItemPosition);
        SubscriptionOption newOption = newList.get(newItemPosition);


        // Each field counts as equal when both values are null or when the old value equals the
        // new one. For example, null against 500 gives false, and 500 against 500 gives true. The
        // same pattern repeats for every field below.
        boolean amountToPayInCents =
                oldOption.getAmountToPayInCents() == null && newOption.getAmountToPayInCents() == null
                        || oldOption.getAmountToPayInCents() != null
                        && oldOption.getAmountToPayInCents().equals(newOption.getAmountToPayInCents());

        boolean optionExplanation =
                oldOption.getOptionExplanation() == null && newOption.getOptionExplanation() == null
                        || oldOption.getOptionExplanation() != null
                        && oldOption.getOptionExplanation().equals(newOption.getOptionExplanation());


        boolean optionBody =
                oldOption.getOptionBody() == null && newOption.getOptionBody() == null
                        || oldOption.getOptionBody() != null
                        && oldOption.getOptionBody().equals(newOption.getOptionBody());


        boolean optionBodyNew =
                oldOption.getOptionBodyNew() == null && newOption.getOptionBodyNew() == null
                        || oldOption.getOptionBodyNew() != null
                        && oldOption.getOptionBodyNew().equals(newOption.getOptionBodyNew());


        boolean includesTax =
                oldOption.getIncludesTax() == null && newOption.getIncludesTax() == null
                        || oldOption.getIncludesTax() != null
                        && oldOption.getIncludesTax().equals(newOption.getIncludesTax());


        boolean currency =
                oldOption.getCurrency() == null && newOption.getCurrency() == null
                        || oldOption.getCurrency() != null
                        && oldOption.getCurrency().equals(newOption.getCurrency());


        boolean color =
                oldOption.getColor() == null && newOption.getColor() == null
                        || oldOption.getColor() != null
                        && oldOption.getColor().equals(newOption.getColor());


        boolean headerImageUrl =
                oldOption.getHeaderImageUrl() == null && newOption.getHeaderImageUrl() == null
                        || oldOption.getHeaderImageUrl() != null
                        && oldOption.getHeaderImageUrl().equals(newOption.getHeaderImageUrl());


        // A single differing field, such as only the color, makes the content differ. Without a
        // payload override, DiffUtil then reports the whole row as changed.
        boolean hasSameContent =
                amountToPayInCents
                        && optionExplanation
                        && optionBodyNew
                        && optionBody
                        && includesTax
                        && currency
                        && color
                        && headerImageUrl;

        // Logged before returning, so the log shows the content result for every compared pair.
        Log.d("SubscriptionOption", "content the same = " + hasSameContent);

        return hasSameContent;
    }
}
