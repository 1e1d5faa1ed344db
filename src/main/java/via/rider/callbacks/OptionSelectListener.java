package via.rider.callbacks;

import via.rider.frontend.booking.subscription.SubscriptionOption;

/**
 * Callback for selecting a Subscription Option
 */
public interface OptionSelectListener {

    /**
     * requestUnselect asks to clear the selection at pos.
     */
    void onOptionSelected(SubscriptionOption option, Integer pos, boolean requestUnselect);
}
