/*
 * Contract for a view that shows, animates and edits addresses keyed by AddressType and exposes
 * what the rider typed. Its host supplies a suggestions adapter, a text watcher and a back-key
 * dismiss listener.
 */
package via.rider.callbacks;

import android.animation.AnimatorListenerAdapter;
import android.text.TextWatcher;
import android.view.View;

import via.rider.activities.AddressSearchActivity;
import via.rider.calendar.AddressSuggestionsAdapter;
import via.rider.model.AddressType;

public interface AddressInputView {

    void showAddress(AddressType addressType);

    void animateAddress(AddressType addressType, AnimatorListenerAdapter animatorListenerAdapter);

    void setAddressText(AddressType addressType, String addressText);

    void setAddressSelected(boolean isSelected, AddressType addressType);

    String formatAddress(AddressType addressType);

    void setAddressVisibility(int visibility);

    void setLoading(boolean isLoading);

    String getAddressInput();

    View getAddressView();

    void setAddressSuggestionsAdapter(AddressSuggestionsAdapter addressSuggestionsAdapter);

    void setKeyBackListener(AddressSearchActivity.OnSearchDismissListener onSearchDismissListener);

    void setSearchAddressProgressVisibility(int progressVisibility);

    void setTextChangeListener(TextWatcher textWatcher);

    /**
     * Takes InputType flags for the address fields' keyboard.
     */
    void configureInput(int inputTypeFlags);

    /**
     * Returns the typed text for one address type, where getAddressInput takes no type.
     */
    String getAddressInputFor(AddressType addressType);

    void setNoResultsVisible(boolean visible);
}
