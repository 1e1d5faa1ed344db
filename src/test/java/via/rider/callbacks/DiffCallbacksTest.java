/*
 * Checks the two list diff callbacks on small old and new lists. Ride options are matched by the
 * proposal id inside each item and give a Bundle payload when only the selection changes.
 * Subscription options are matched by id value and compared on their other fields.
 */
package via.rider.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import via.rider.frontend.booking.subscription.SubscriptionOption;
import via.rider.frontend.entity.proposal.ProposalOption;
import via.rider.model.ProposalItem;

@RunWith(RobolectricTestRunner.class)
public class DiffCallbacksTest {

    /**
     * Jackson parses the JSON so that the nested proposal id is set. A null id gives an item with
     * no option at all, which the third pair uses.
     */
    private static ProposalItem item(Long proposalId, boolean selected) throws Exception {
        ProposalOption data = proposalId == null ? null : new ObjectMapper().readValue(
                "{\"proposal\":{\"proposal_id\":" + proposalId + "}}", ProposalOption.class);
        return new ProposalItem(data, null, null, false, false, selected);
    }

    @Test
    public void rideOptionsMatchByProposalIdAndReportOnlyASelectionChange() throws Exception {
        // Items pair up by index: 5 unselected with 5 selected, 6 with 7, and an item with no
        // option with id 5. Only the first pair is the same item.
        RideOptionDiffCallback diff = new RideOptionDiffCallback(
                Arrays.asList(item(5L, false), item(6L, false), item(null, false)),
                Arrays.asList(item(5L, true), item(7L, false), item(5L, false)));
        assertTrue(diff.areItemsTheSame(0, 0));
        assertFalse(diff.areItemsTheSame(1, 1));
        assertFalse(diff.areItemsTheSame(2, 2));
        assertFalse(diff.areContentsTheSame(0, 0));
        // Same id but a changed selection, so the contents differ and the payload Bundle carries
        // the new value, true, under key_selected.
        assertTrue(((Bundle) diff.getChangePayload(0, 0)).getBoolean("key_selected"));
        // A pair that is not the same item gets no payload.
        assertNull(diff.getChangePayload(1, 1));
        // A null old list counts as empty and does not fail.
        assertEquals(0, new RideOptionDiffCallback(null, Collections.emptyList()).getOldListSize());
    }

    private static SubscriptionOption option(long id, String color) {
        // Each call boxes a new Long, so equal ids are distinct objects and only an equals-based
        // id comparison matches them.
        return new SubscriptionOption(new Long(id), 1500, color, "EUR", null, true, "10 rides", null, null);
    }

    @Test
    public void subscriptionOptionsMatchByIdValueAndCompareTheirContent() {
        // Pair 0 differs only in color, and pair 1 is identical.
        SubscriptionOptionDiffCallback diff = new SubscriptionOptionDiffCallback(
                Arrays.asList(option(1000, "#ff0000"), option(1001, "#00ff00")),
                Arrays.asList(option(1000, "#0000ff"), option(1001, "#00ff00")));
        assertTrue(diff.areItemsTheSame(0, 0));
        assertFalse(diff.areItemsTheSame(0, 1));
        assertFalse(diff.areContentsTheSame(0, 0));
        assertTrue(diff.areContentsTheSame(1, 1));
    }
}
