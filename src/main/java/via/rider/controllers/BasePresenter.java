/*
 * Keeps a view together with flags that describe address entry on the map screen, and posts events
 * to the application's event bus. Typing and address mode are linked: startTypeIn turns both on,
 * and leaving address mode turns typing off. onSearchTextChanged sets typing from whether the text
 * is non-empty. A search counts as pending from prepareSearch until showAddressSuggestions or
 * resetSearch. Pickup counts as set only when non-empty text arrives while pickup is selected, and
 * dropoff suggestions depend on that. resetState restores the entry flags but leaves the enable
 * flags, title, subtitle, email warning and timeslots as they are.
 */
package via.rider.controllers;

import android.content.Context;
import android.location.Address;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.ArrayList;

import via.rider.ViaRiderApplication;
import via.rider.model.AddressType;
import via.rider.repository.FavoritesAddressRepository;

/**
 * Base of the presenters that drive one view of the map screen: it holds the view, posts the
 * presenter's events on the application's event bus, and keeps the address-entry state the map
 * screen asks about (which address is being set, whether the rider is typing one in, what the
 * address bar shows).
 *
 * @param <V> the view the presenter drives
 */
public abstract class BasePresenter<V extends View> {

    /**
     * isReady and isActive check for a null view first, but the other methods that touch the view
     * call it directly, so they need a non-null view.
     */
    private final V baseView;
    protected FavoritesAddressRepository favoritesAddressRepository;

    /**
     * resetState and clearAddresses both return to PICKUP, so text given to setAddressText counts
     * toward pickupSet until selectAddressType picks another type.
     */
    private AddressType selectedAddressType = AddressType.PICKUP;
    private String addressText;
    private String emailWarningTitle;
    private boolean emailWarningShown;
    private boolean addressMode;
    private boolean bookingMode;
    private boolean cameraMoved;
    private boolean typingIn;
    private boolean searchPrepared;
    /**
     * Only setAddressText changes this to true, and only while PICKUP is selected. For example,
     * setAddressText("") with PICKUP selected gives false, while any text with DROPOFF selected
     * leaves the flag unchanged.
     */
    private boolean pickupSet;
    private boolean pickupEnabled = true;
    private boolean dropoffEnabled = true;
    private boolean editable = true;
    private boolean inputEnabled = true;
    private boolean expanded;
    private boolean inProgress;
    private int selectedIndex;
    @StringRes
    private int titleRes;
    private int subtitleVisibility = View.VISIBLE;
    /**
     * This is never null: the constructor, resetState and resetSearch store a fresh list, and
     * showAddressSuggestions replaces a null argument with an empty one.
     */
    private ArrayList<Address> addressSuggestions = new ArrayList<>();
    private boolean timeslots;

    public BasePresenter(V baseView) {
        this.baseView = baseView;
    }

    public V getBaseView() {
        return baseView;
    }

    public Context getContext() {
        return baseView.getContext();
    }

    protected void postEvent(Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    /**
     * Back to the state of a new presenter: pickup is to be set and nothing is being typed in.
     */
    public void resetState() {
        selectedAddressType = AddressType.PICKUP;
        addressText = null;
        addressMode = false;
        bookingMode = false;
        cameraMoved = false;
        typingIn = false;
        searchPrepared = false;
        pickupSet = false;
        expanded = false;
        inProgress = false;
        selectedIndex = 0;
        // A new list is stored rather than clearing the old one, so a list the caller passed to
        // showAddressSuggestions keeps its contents.
        addressSuggestions = new ArrayList<>();
    }

    /* ---------- view ---------- */

    public boolean isReady() {
        return baseView != null && baseView.isAttachedToWindow();
    }

    /**
     * Active while its view is shown and enabled.
     */
    public boolean isActive() {
        return baseView != null && baseView.getVisibility() == View.VISIBLE && baseView.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        baseView.setEnabled(enabled);
    }

    public void setClickable(boolean clickable) {
        baseView.setClickable(clickable);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setTitle(@StringRes int titleRes) {
        this.titleRes = titleRes;
        // The content description is resolved from titleRes, so titleRes must name an existing
        // string resource, or getString throws.
        baseView.setContentDescription(getContext().getString(titleRes));
    }

    public void setSubtitleVisibility(int visibility) {
        this.subtitleVisibility = visibility;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /* ---------- address entry ---------- */

    public void selectAddressType(@NonNull AddressType addressType) {
        this.selectedAddressType = addressType;
    }

    public boolean isDropoffMode() {
        return AddressType.DROPOFF.equals(selectedAddressType);
    }

    public boolean isEditingPickup() {
        return addressMode && AddressType.PICKUP.equals(selectedAddressType);
    }

    public void setAddressMode(boolean addressMode) {
        this.addressMode = addressMode;
        // Leaving address mode ends typing, so isPinMode becomes true again. Entering address mode
        // does not change typing.
        if (!addressMode) {
            typingIn = false;
        }
    }

    public boolean isAddressModeActive() {
        return addressMode;
    }

    /**
     * The pin follows the camera unless the rider is typing an address in.
     */
    public boolean isPinMode() {
        return !typingIn;
    }

    public boolean isAutocompleteOpen() {
        return typingIn;
    }

    public void startTypeIn() {
        // Typing always implies address mode, which keeps isEditingPickup true while pickup is
        // being typed in.
        typingIn = true;
        addressMode = true;
    }

    public void prepareSearch() {
        searchPrepared = true;
    }

    public void resetSearch() {
        searchPrepared = false;
        typingIn = false;
        addressSuggestions = new ArrayList<>();
    }

    /**
     * A search was started and its address has not come back yet.
     */
    public boolean hasPendingGeocode() {
        return searchPrepared;
    }

    public boolean hasPendingTransition() {
        // A null animation means nothing was started. An animation that has not ended means a
        // transition is still running.
        return baseView.getAnimation() != null && !baseView.getAnimation().hasEnded();
    }

    public void onSearchTextChanged(Editable editable) {
        // Null or empty text counts as not typing, so clearing the field closes autocomplete and
        // returns to pin mode.
        typingIn = editable != null && editable.length() > 0;
    }

    public void showAddressSuggestions(ArrayList<Address> addresses) {
        addressSuggestions = addresses != null ? addresses : new ArrayList<>();
        // Receiving suggestions answers the search, so hasPendingGeocode turns false even when the
        // list is empty.
        searchPrepared = false;
    }

    /**
     * Dropoff suggestions are offered once pickup is set, while the rider is not typing.
     */
    public boolean shouldShowDropoffSuggestions() {
        // For example, with pickup set and dropoff enabled, suggestions show until
        // onSearchTextChanged receives text and hide again once the text is cleared.
        return pickupSet && dropoffEnabled && !typingIn;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
        // Text set while DROPOFF is selected does not touch pickupSet, so the dropoff address
        // cannot mark pickup as set.
        if (AddressType.PICKUP.equals(selectedAddressType)) {
            pickupSet = !TextUtils.isEmpty(addressText);
        }
    }

    public boolean isPickupSet() {
        return pickupSet;
    }

    public void clearDropoff() {
        // This clears the text only while DROPOFF is selected; with PICKUP selected the pickup
        // text is kept.
        if (AddressType.DROPOFF.equals(selectedAddressType)) {
            addressText = null;
        }
    }

    public void clearAddresses() {
        addressText = null;
        pickupSet = false;
        selectedAddressType = AddressType.PICKUP;
    }

    public void setPickupEnabled(boolean pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }

    public boolean isDropoffEnabled() {
        return dropoffEnabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setBookingMode(boolean bookingMode) {
        this.bookingMode = bookingMode;
    }

    public void setCameraMoved(boolean cameraMoved) {
        this.cameraMoved = cameraMoved;
    }

    /* ---------- email warning ---------- */

    public void setEmailWarningTitle(String emailWarningTitle) {
        this.emailWarningTitle = emailWarningTitle;
    }

    public boolean hasEmailWarning() {
        return emailWarningShown;
    }

    public void showEmailWarning() {
        // A null or empty title means the warning never counts as shown, so set the title with
        // setEmailWarningTitle before calling this.
        emailWarningShown = !TextUtils.isEmpty(emailWarningTitle);
    }

    public void hideEmailWarning() {
        emailWarningShown = false;
    }

    /* ---------- timeslots ---------- */

    public boolean hasTimeslots() {
        return timeslots;
    }

    protected void setHasTimeslots(boolean timeslots) {
        this.timeslots = timeslots;
    }
}
